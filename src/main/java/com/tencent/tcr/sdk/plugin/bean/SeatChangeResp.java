package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a seat change; code 0 is success, others are mapped by ChangeSeatErrors.
 */
public class SeatChangeResp {
    /**
     * code is also 0 when the key is absent, so that reads as success.
     */
    @SerializedName("code")
    public int code;
}
