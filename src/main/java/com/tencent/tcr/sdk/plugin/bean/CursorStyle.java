package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request for the remote cursor style, standard or default_huge.
 */
public class CursorStyle extends EventBase {
    @SerializedName("style")
    public String style;

    /**
     * The style string is sent as given; no value is checked here.
     */
    public CursorStyle(String style) {
        super("cursor_style");
        this.style = style;
    }
}
