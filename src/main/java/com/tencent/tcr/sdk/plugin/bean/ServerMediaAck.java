/*
 * Gson message carrying a server SDP, with type fixed to user_update.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

public class ServerMediaAck {
    @SerializedName("type")
    public String type;
    @SerializedName("sdp")
    public String sdp;

    public ServerMediaAck(String sdp) {
        this.type = "user_update";
        this.sdp = sdp;
    }
}
