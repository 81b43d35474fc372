// Stand-in for WebRTC's camera texture helper (org.sylevan); nothing here uses a GL texture.
package org.sylevan;

public class SurfaceTextureHelper {
    /**
     * Both arguments are ignored and no thread starts, unlike WebRTC, which runs a handler thread
     * by this name.
     */
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
