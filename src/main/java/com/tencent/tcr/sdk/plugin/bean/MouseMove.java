/*
 * Outgoing mousemove message with an absolute pointer position; Gson writes type, x and y.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Absolute mouse position.
 */
public class MouseMove extends EventBase {
    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;

    /**
     * Coordinates are sent unchecked.
     */
    public MouseMove(int x, int y) {
        super("mousemove");
        this.x = x;
        this.y = y;
    }
}
