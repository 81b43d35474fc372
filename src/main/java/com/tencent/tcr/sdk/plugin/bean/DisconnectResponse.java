package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Server notice that the session ends; a message without a code is not one.
 */
public class DisconnectResponse {
    /**
     * Gson runs this initializer, so code stays -1 when the key is absent.
     */
    @SerializedName("code")
    public int code = -1;
    @SerializedName("message")
    public String message;

    public boolean isValid() {
        return code != -1;
    }
}
