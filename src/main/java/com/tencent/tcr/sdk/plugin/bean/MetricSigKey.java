package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the metric_sig_key server event: the key that signs metric reports.
 */
public class MetricSigKey {
    /**
     * Null when the event carries no sig_key; Gson leaves it unset.
     */
    @SerializedName("sig_key")
    public String sigKey;
}
