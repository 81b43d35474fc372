// Stand-in for the fork's TextureView renderer (org.sylevan): an EglRenderer that targets the
// view's SurfaceTexture while it exists.
package org.sylevan;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

public class SurfaceTextureEglRenderer extends EglRenderer implements TextureView.SurfaceTextureListener {
    public SurfaceTextureEglRenderer(String name) {
        super(name);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        createEglSurface(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releaseEglSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
