package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request that turns the cloud input method off or on.
 */
public class SwitchIme extends EventBase {
    /**
     * disable, not enable: true turns the cloud input method off.
     */
    @SerializedName("disable")
    public boolean disable;

    public SwitchIme(boolean disable) {
        super("switch_ime");
        this.disable = disable;
    }
}
