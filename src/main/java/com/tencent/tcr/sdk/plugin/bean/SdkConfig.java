/*
 * Gson-mapped SDK configuration; holds only the software_decoding settings.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

public class SdkConfig {
    @SerializedName("software_decoding")
    public SoftwareDecoding softwareDecoding;

    @Override
    public String toString() {
        return "SdkConfig{"
                + "+ softwareDecoding=" + softwareDecoding
                + "}";
    }
}
