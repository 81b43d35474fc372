// Stand-in for the post-processing SDK's rendered-frame callback (com.tencent.monet.api.outputstream).
package com.tencent.monet.api.outputstream;

public interface RenderFrameListener {
    void onFrameRendered();
}
