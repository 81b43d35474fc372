package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Stream identity of a MobilePlanJetson session, used to pull the stream again on reconnect.
 */
public class PlanMeta {
    /**
     * Either field is null when the server omits its key.
     */
    @SerializedName("session_id")
    public String sessionId;
    @SerializedName("stream_url")
    public String streamUrl;
}
