package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Stream control request; action is pause, resume or restart.
 */
public class VideoTransConfig extends EventBase {
    @SerializedName("action")
    public String action;

    /**
     * The action string is sent unchecked, so its spelling matters.
     */
    public VideoTransConfig(String action) {
        super("video_trans");
        this.action = action;
    }
}
