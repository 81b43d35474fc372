/*
 * Gson-read stream size; toString prints it as width x height, for example 1280x720.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Stream size the server reports.
 */
public class VideoResolution {
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
