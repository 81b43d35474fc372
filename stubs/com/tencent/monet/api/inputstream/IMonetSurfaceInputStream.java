// Stand-in for the post-processing SDK's surface input stream (com.tencent.monet.api.inputstream).
package com.tencent.monet.api.inputstream;

public interface IMonetSurfaceInputStream {
    MonetSurfaceTexture getRenderObject();
}
