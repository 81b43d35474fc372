/*
 * Gson message carrying a client SDP, with type fixed to user_sdk_update.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

public class ClientMediaAck {
    @SerializedName("type")
    public String type;
    @SerializedName("sdp")
    public String sdp;

    public ClientMediaAck(String sdp) {
        this.type = "user_sdk_update";
        this.sdp = sdp;
    }
}
