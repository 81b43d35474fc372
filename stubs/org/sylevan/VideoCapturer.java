// Stand-in for WebRTC's video capturer interface (org.sylevan).
package org.sylevan;

import android.content.Context;

/**
 * Unlike WebRTC's interface, this one declares no isScreencast().
 */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void changeCaptureFormat(int width, int height, int framerate);

    void dispose();
}
