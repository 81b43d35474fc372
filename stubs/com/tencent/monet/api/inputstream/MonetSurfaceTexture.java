// Stand-in for the post-processing SDK's input texture (com.tencent.monet.api.inputstream): a
// SurfaceTexture that records the input size and passes each frame drawn into it to its stream.
package com.tencent.monet.api.inputstream;

import android.graphics.SurfaceTexture;

public class MonetSurfaceTexture extends SurfaceTexture implements SurfaceTexture.OnFrameAvailableListener {
    private final Runnable onFrame;
    private volatile int width;
    private volatile int height;

    public MonetSurfaceTexture(Runnable onFrame) {
        super(0);
        this.onFrame = onFrame;
    }

    public void width(int width) {
        this.width = width;
    }

    public void height(int height) {
        this.height = height;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        onFrame.run();
    }
}
