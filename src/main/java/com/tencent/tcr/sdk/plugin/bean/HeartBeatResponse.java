package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Echo of a heartbeat's timestamp, with the token used to reconnect.
 */
public class HeartBeatResponse {
    @SerializedName("timestamp")
    public long timestamp;
    @SerializedName("token")
    public String token;

    public boolean isValid() {
        // Gson leaves timestamp at 0 when the key is absent, and such a reply is rejected.
        return timestamp > 0;
    }
}
