package com.tencent.tcr.sdk.api;

import java.nio.ByteBuffer;

/**
 * 回调外部获取视频帧接口: the app receives each encoded video frame in place of the SDK's decoder.
 */
public interface VideoFrameBufferCallback {
    /**
     * width and height give the frame's size in pixels.
     */
    void onFrameBuffer(ByteBuffer buffer, int width, int height, long timestampNs);
}
