// Stand-in for WebRTC's EGL 1.4 wrapper interface (org.sylevan); see EglBase.
package org.sylevan;

import android.opengl.EGLContext;

public interface EglBase14 extends EglBase {
    interface Context extends EglBase.Context {
        EGLContext getRawContext();
    }
}
