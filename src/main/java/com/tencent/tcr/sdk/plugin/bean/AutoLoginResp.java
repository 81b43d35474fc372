package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the auto_login server event.
 */
public class AutoLoginResp {
    /**
     * status stays the server's raw string; it is null when absent.
     */
    @SerializedName("status")
    public String status;
}
