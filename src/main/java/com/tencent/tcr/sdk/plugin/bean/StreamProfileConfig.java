/*
 * Outgoing stream profile message; the caller picks the type string, and the bitrate bounds are
 * plain numbers whose meaning depends on unit.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Request for the remote stream's bitrate range (in unit) and frame rate.
 */
public class StreamProfileConfig extends EventBase {
    @SerializedName("resolution")
    public String resolution;
    @SerializedName("max_bitrate")
    public int maxBitrate;
    @SerializedName("min_bitrate")
    public int minBitrate;
    @SerializedName("unit")
    public String unit;
    @SerializedName("fps")
    public int fps;

    /**
     * Nothing checks that minBitrate is at most maxBitrate or that fps is positive; values go out
     * as given.
     */
    public StreamProfileConfig(String type, String resolution, int maxBitrate, int minBitrate, String unit, int fps) {
        super(type);
        this.resolution = resolution;
        this.maxBitrate = maxBitrate;
        this.minBitrate = minBitrate;
        this.unit = unit;
        this.fps = fps;
    }
}
