package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a reconnect request; serverSession is the plain ServerSession JSON.
 */
public class ReconnectResp {
    @SerializedName("code")
    public int code;
    /**
     * A JSON string inside JSON, to be parsed again as ServerSession.
     */
    @SerializedName("server_session")
    public String serverSession;
}
