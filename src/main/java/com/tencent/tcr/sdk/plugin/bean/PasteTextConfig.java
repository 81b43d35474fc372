package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request that pastes text into the cloud application.
 */
public class PasteTextConfig extends EventBase {
    @SerializedName("text")
    public String text;

    /**
     * The whole text goes in one message; its length is not limited here.
     */
    public PasteTextConfig(String text) {
        super("paste_text");
        this.text = text;
    }
}
