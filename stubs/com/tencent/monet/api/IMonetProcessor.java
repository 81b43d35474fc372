// Stand-in for the post-processing SDK's processor (com.tencent.monet.api): runs a module between
// an input and an output stream.
package com.tencent.monet.api;

import com.tencent.monet.api.inputstream.IMonetSurfaceInputStream;
import com.tencent.monet.api.module.IMonetSingleInputModule;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;

public interface IMonetProcessor {
    MonetContext initialize();

    boolean loadModule(IMonetSingleInputModule module, IMonetSurfaceInputStream inputStream,
                       IMonetSurfaceOutputStream outputStream);

    void run();

    void destroy();
}
