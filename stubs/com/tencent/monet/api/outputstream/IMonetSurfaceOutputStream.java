// Stand-in for the post-processing SDK's surface output stream (com.tencent.monet.api.outputstream).
package com.tencent.monet.api.outputstream;

import android.view.Surface;

public interface IMonetSurfaceOutputStream {
    void updateSurface(Surface surface);

    void setFrameRenderedListener(RenderFrameListener listener);
}
