package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Stick position; the type is axisleft or axisright.
 */
public class GamePadAxis extends EventBase {
    @SerializedName("x")
    public int x;
    @SerializedName("y")
    public int y;

    /**
     * The axis name becomes the type key; x and y are sent unchanged.
     */
    public GamePadAxis(String axis, int x, int y) {
        super(axis);
        this.x = x;
        this.y = y;
    }
}
