/*
 * Adapts frames from the org.sylevan video library to the SDK's public VideoFrame interface. The
 * constructor chooses a buffer wrapper once: a texture wrapper when the underlying buffer is a
 * TextureBuffer and an I420 wrapper otherwise. Size, rotation, timestamp and reference counting
 * are passed through to the wrapped frame. The buffer wrappers forward each call to their
 * delegate, so retain and release act on the wrapped objects and not on the wrappers.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.graphics.Matrix;

import com.tencent.tcr.sdk.api.VideoFrame;

import java.nio.ByteBuffer;

public class VideoFrameWrapper implements VideoFrame {
    public final org.sylevan.VideoFrame frame;
    /**
     * Built once in the constructor and returned by every getBuffer call, so all callers share one
     * wrapper per frame.
     */
    public final VideoFrame.Buffer buffer;

    /**
     * Inner, non-static class, so each instance also holds a reference to its enclosing
     * VideoFrameWrapper.
     */
    public class I420BufferWrapper implements VideoFrame.I420Buffer {
        public final org.sylevan.VideoFrame.I420Buffer delegate;

        public I420BufferWrapper(org.sylevan.VideoFrame.I420Buffer i420Buffer) {
            this.delegate = i420Buffer;
        }

        @Override
        public ByteBuffer getDataU() {
            return this.delegate.getDataU();
        }

        @Override
        public ByteBuffer getDataV() {
            return this.delegate.getDataV();
        }

        @Override
        public ByteBuffer getDataY() {
            return this.delegate.getDataY();
        }

        @Override
        public int getStrideU() {
            return this.delegate.getStrideU();
        }

        @Override
        public int getStrideV() {
            return this.delegate.getStrideV();
        }

        @Override
        public int getStrideY() {
            return this.delegate.getStrideY();
        }

        @Override
        public void release() {
            this.delegate.release();
        }

        @Override
        public void retain() {
            this.delegate.retain();
        }

        @Override
        public VideoFrame.I420Buffer toI420() {
            // Already I420, so there is no conversion; the same wrapper is returned with one more
            // reference, which the caller releases.
            this.delegate.retain();
            return this;
        }
    }

    /**
     * Gives the texture ID and transform matrix for GPU frames and converts to I420 on request.
     */
    public class TextureBufferWrapper implements VideoFrame.TextureBuffer {
        public final org.sylevan.VideoFrame.TextureBuffer delegate;

        public TextureBufferWrapper(org.sylevan.VideoFrame.TextureBuffer textureBuffer) {
            this.delegate = textureBuffer;
        }

        @Override
        public void release() {
            this.delegate.release();
        }

        @Override
        public void retain() {
            this.delegate.retain();
        }

        @Override
        public int getTextureID() {
            return this.delegate.getTextureId();
        }

        @Override
        public Matrix getTransformMatrix() {
            return this.delegate.getTransformMatrix();
        }

        /**
         * The delegate performs the conversion and the new buffer is wrapped without an extra
         * retain, so, as with the I420 wrapper's toI420, the caller must release the result.
         */
        @Override
        public VideoFrame.I420Buffer toI420() {
            return new I420BufferWrapper(this.delegate.toI420());
        }
    }

    public VideoFrameWrapper(org.sylevan.VideoFrame frame) {
        this.frame = frame;
        // Any buffer that is not a TextureBuffer is assumed to be an I420Buffer and cast to it.
        if (frame.getBuffer() instanceof org.sylevan.VideoFrame.TextureBuffer) {
            this.buffer = new TextureBufferWrapper((org.sylevan.VideoFrame.TextureBuffer) frame.getBuffer());
        } else {
            this.buffer = new I420BufferWrapper((org.sylevan.VideoFrame.I420Buffer) frame.getBuffer());
        }
    }

    @Override
    public VideoFrame.Buffer getBuffer() {
        return this.buffer;
    }

    @Override
    public int getHeight() {
        // Width and height are the buffer's own size; rotation is reported separately by
        // getRotation and is not applied to them.
        return this.frame.getBuffer().getHeight();
    }

    @Override
    public int getRotation() {
        return this.frame.getRotation();
    }

    @Override
    public long getTimestampNs() {
        return this.frame.getTimestampNs();
    }

    @Override
    public int getWidth() {
        return this.frame.getBuffer().getWidth();
    }

    @Override
    public void release() {
        this.frame.release();
    }

    @Override
    public void retain() {
        this.frame.retain();
    }
}
