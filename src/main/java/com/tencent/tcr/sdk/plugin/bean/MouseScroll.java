/*
 * Outgoing mousescroll message whose float delta is sent unchanged, with no rounding or clamping.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Mouse wheel movement.
 */
public class MouseScroll extends EventBase {
    @SerializedName("delta")
    public float delta;

    public MouseScroll(float delta) {
        super("mousescroll");
        this.delta = delta;
    }
}
