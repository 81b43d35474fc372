// Stand-in for WebRTC's EGL wrapper (org.sylevan): it makes no EGL display, context or surface;
// its context only carries the shared EGLContext it was given (null when none).
package org.sylevan;

import android.opengl.EGL14;
import android.opengl.EGLContext;

public interface EglBase {
    interface Context {
    }

    int[] CONFIG_RGBA = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, 4, EGL14.EGL_NONE};

    static EglBase create(Context sharedContext, int[] configAttributes) {
        // Other context kinds count as none here; WebRTC's create throws on unknown kinds.
        return createEgl14(sharedContext instanceof EglBase14.Context
                ? ((EglBase14.Context) sharedContext).getRawContext() : null, configAttributes);
    }

    static EglBase createEgl14(EGLContext sharedContext, int[] configAttributes) {
        EglBase14.Context context = () -> sharedContext;
        return new EglBase14() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void release();
}
