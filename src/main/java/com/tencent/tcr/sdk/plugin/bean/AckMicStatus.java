package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request that sets a user's microphone status, with the keys of MicStatusResp.
 */
public class AckMicStatus extends EventBase {
    @SerializedName("status")
    public int micStatus;
    @SerializedName("user_id")
    public String userId;

    /**
     * Serialized as type mic_status plus status and user_id, with EventBase giving the type key.
     */
    public AckMicStatus(int micStatus, String userId) {
        super("mic_status");
        this.micStatus = micStatus;
        this.userId = userId;
    }
}
