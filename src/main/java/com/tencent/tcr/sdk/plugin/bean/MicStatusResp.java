/*
 * Gson-mapped reply about a user's microphone, carrying a result code and the microphone status.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

public class MicStatusResp {
    /**
     * Named values for the code field, to compare against after parsing.
     */
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NO_AUTHORIZED = 1002;
    public static final int STATUS_NO_SUCH_USER = 1004;

    @SerializedName("user_id")
    public String userId;
    @SerializedName("type")
    public String type;
    // 0：请求处理成功
    // 1002：无权限
    // 1004：找不到该用户
    @SerializedName("code")
    public int code;
    /**
     * The JSON key is status, but the field is named micStatus.
     */
    @SerializedName("status")
    public int micStatus;

    @Override
    public String toString() {
        return "MicStatusResp{" +
                "type='" + type + '\'' +
                ", code=" + code +
                ", micStatus=" + micStatus +
                ", userId='" + userId + '\'' +
                '}';
    }
}
