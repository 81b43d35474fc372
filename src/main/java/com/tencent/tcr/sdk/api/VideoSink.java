/*
 * Receives each decoded video frame.
 */
package com.tencent.tcr.sdk.api;

/**
 * 接收解码后的视频帧
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
