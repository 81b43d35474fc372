package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Mouse button press or release; the type is the button name, such as mouseleft.
 */
public class MouseKey extends EventBase {
    @SerializedName("down")
    public boolean down;

    /**
     * The button name is the type key, so there is no separate key field.
     */
    public MouseKey(String key, boolean down) {
        super(key);
        this.down = down;
    }
}
