/*
 * Immutable width and height of the video stream, fixed at construction and printed by toString as
 * a labeled pair for logs.
 */
package com.tencent.tcr.sdk.api.data;

/**
 * 码流分辨率
 */
public class VideoStreamConfig {
    public final int width;
    public final int height;

    public VideoStreamConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "VideoStreamConfig{width=" + width + ", height=" + height + '}';
    }
}
