// Stand-in for WebRTC's heap I420 buffer (org.sylevan); memory is left to the garbage collector,
// so retain and release count nothing.
package org.sylevan;

import java.nio.ByteBuffer;

public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width;
    private final int height;
    private final ByteBuffer y;
    private final ByteBuffer u;
    private final ByteBuffer v;

    private JavaI420Buffer(int width, int height) {
        this.width = width;
        this.height = height;
        y = ByteBuffer.allocateDirect(width * height);
        u = ByteBuffer.allocateDirect(((width + 1) / 2) * ((height + 1) / 2));
        v = ByteBuffer.allocateDirect(((width + 1) / 2) * ((height + 1) / 2));
    }

    public static JavaI420Buffer allocate(int width, int height) {
        return new JavaI420Buffer(width, height);
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public ByteBuffer getDataY() {
        return y.duplicate();
    }

    @Override
    public ByteBuffer getDataU() {
        return u.duplicate();
    }

    @Override
    public ByteBuffer getDataV() {
        return v.duplicate();
    }

    @Override
    public int getStrideY() {
        return width;
    }

    @Override
    public int getStrideU() {
        return (width + 1) / 2;
    }

    @Override
    public int getStrideV() {
        return (width + 1) / 2;
    }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    /**
     * No count is kept here, unlike WebRTC, where release at a count of zero runs the buffer's
     * release callback.
     */
    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }
}
