/*
 * Decoded frame with size, rotation and timestamp; the frame and its buffer are reference-counted
 * with retain and release.
 */
package com.tencent.tcr.sdk.api;

import android.graphics.Matrix;

import java.nio.ByteBuffer;

/**
 * 解码后的视频帧
 */
public interface VideoFrame {
    Buffer getBuffer();

    int getWidth();

    int getHeight();

    int getRotation();

    long getTimestampNs();

    void retain();

    void release();

    interface Buffer {
        void retain();

        void release();

        I420Buffer toI420();
    }

    /**
     * Planar YUV view: three planes, each with its own row stride.
     */
    interface I420Buffer extends Buffer {
        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        int getStrideY();

        int getStrideU();

        int getStrideV();
    }

    /**
     * GPU form: a texture id plus the matrix that maps its coordinates.
     */
    interface TextureBuffer extends Buffer {
        int getTextureID();

        Matrix getTransformMatrix();
    }
}
