package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request that shows or hides the remote pointer of a mobile instance.
 */
public class MobilePointerCmd extends EventBase {
    @SerializedName("enable")
    public boolean enable;

    /**
     * Each request states the wanted state; it is not a toggle.
     */
    public MobilePointerCmd(boolean enable) {
        super("mobile_pointer");
        this.enable = enable;
    }
}
