package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of a request; the reply's AckResponse carries the same seq.
 */
public class AckRequest {
    @SerializedName("seq")
    public long seq;
    /**
     * Gson writes data by its runtime class, so any message object fits.
     */
    @SerializedName("data")
    public Object data;

    public AckRequest(long seq, Object data) {
        this.seq = seq;
        this.data = data;
    }
}
