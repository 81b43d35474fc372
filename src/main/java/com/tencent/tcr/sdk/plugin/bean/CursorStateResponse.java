package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Push telling whether touch input has hidden the cloud cursor.
 */
public class CursorStateResponse {
    @SerializedName("state")
    public int state;

    /**
     * The state as CursorState takes it; the server's value is used as it is.
     */
    public static int getState(int state) {
        // Static and unchanged: it maps no values and does not read the state field.
        return state;
    }
}
