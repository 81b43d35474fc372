/*
 * Plain holder for video capture settings: size, frame rate, bitrate range and whether the front
 * camera is used.
 */
package com.tencent.tcr.sdk.plugin.bean;

public class VideoProfile {
    public int width;

    public int height;

    public int fps;

    public int minBitrate;

    public int maxBitrate;

    public boolean isFrontCamera;

    /**
     * Arguments are stored in the order given, with no range checks; for example, minBitrate may
     * exceed maxBitrate, and width or height may be zero.
     */
    public VideoProfile(int width, int height, int fps, int minBitrate, int maxBitrate,
            boolean isFrontCamera) {
        this.width = width;
        this.height = height;
        this.fps = fps;
        this.minBitrate = minBitrate;
        this.maxBitrate = maxBitrate;
        this.isFrontCamera = isFrontCamera;
    }

    @Override
    public String toString() {
        return "VideoProfile{" +
                "width=" + width +
                ", height=" + height +
                ", fps=" + fps +
                ", minBitrate=" + minBitrate +
                ", maxBitrate=" + maxBitrate +
                ", isFrontCamera=" + isFrontCamera +
                '}';
    }
}
