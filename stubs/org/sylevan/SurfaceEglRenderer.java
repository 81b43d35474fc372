// Stand-in for WebRTC's SurfaceView renderer (org.sylevan): an EglRenderer that targets the
// holder's surface while it exists.
package org.sylevan;

import android.view.SurfaceHolder;

public class SurfaceEglRenderer extends EglRenderer implements SurfaceHolder.Callback {
    public SurfaceEglRenderer(String name) {
        super(name);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        createEglSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // No completion callback and no wait here, unlike WebRTC, which blocks until the surface
        // is released.
        releaseEglSurface(null);
    }
}
