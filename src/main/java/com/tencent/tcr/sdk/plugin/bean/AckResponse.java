package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to a request (matched by seq), or a push from the server when no request has that seq.
 */
public class AckResponse {
    /**
     * seq is 0 when the message has no seq key.
     */
    @SerializedName("seq")
    public long seq;
    @SerializedName("data")
    public JsonElement data;
}
