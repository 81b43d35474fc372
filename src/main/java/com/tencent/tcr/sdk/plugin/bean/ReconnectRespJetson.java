package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a pullstream reconnect; errCode 0 carries the remote answer.
 */
public class ReconnectRespJetson {
    @SerializedName("errcode")
    public int errCode;
    /**
     * Null when the key is absent; read it only after errCode is 0.
     */
    @SerializedName("remotesdp")
    public RemoteSdp remoteSdp;

    /**
     * Static, so Gson can build it without an outer instance.
     */
    public static class RemoteSdp {
        @SerializedName("type")
        public String type;
        @SerializedName("sdp")
        public String sdp;
    }
}
