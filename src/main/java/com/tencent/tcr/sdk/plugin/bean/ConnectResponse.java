/*
 * Gson-mapped connect response holding a code, a type and a label.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

public class ConnectResponse {
    @SerializedName("code")
    public int code;
    @SerializedName("type")
    public String type;
    @SerializedName("label")
    public String label;

    @Override
    public String toString() {
        // The type field is left out of the printed form.
        return "ConnectResp{" +
                "code=" + code +
                ", label=" + label +
                '}';
    }
}
