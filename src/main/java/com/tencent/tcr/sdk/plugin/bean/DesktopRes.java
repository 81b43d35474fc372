/*
 * Outgoing desktop_res message that asks the remote side for a resolution; Gson writes type, width
 * and height as one JSON object.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request for a remote desktop resolution.
 */
public class DesktopRes extends EventBase {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;

    /**
     * Sizes are sent as given, with no range check.
     */
    public DesktopRes(int width, int height) {
        super("desktop_res");
        this.width = width;
        this.height = height;
    }
}
