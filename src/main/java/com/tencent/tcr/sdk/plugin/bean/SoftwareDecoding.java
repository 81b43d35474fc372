/*
 * Gson-read server switch for software decoding plus a thread count; missing keys leave false and
 * 0, and toString prints both for logs.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Server's software decoding switch and thread count.
 */
public class SoftwareDecoding {
    @SerializedName("enabled")
    public boolean enabled;
    @SerializedName("decoding_threads_num")
    public int decodingThreadsNum;

    @Override
    public String toString() {
        return "SoftwareDecoding{enabled=" + enabled + ", decodingThreadsNum=" + decodingThreadsNum + "}";
    }
}
