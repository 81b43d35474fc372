/*
 * Outgoing mousedeltamove message carrying a relative x and y offset, which may be negative.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Relative mouse movement.
 */
public class MouseDeltaMove extends EventBase {
    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;

    public MouseDeltaMove(int x, int y) {
        super("mousedeltamove");
        this.x = x;
        this.y = y;
    }
}
