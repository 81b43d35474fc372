// Stand-in for the post-processing SDK's object factory (com.tencent.monet.api).
package com.tencent.monet.api;

import com.tencent.monet.api.inputstream.IMonetSurfaceInputStream;
import com.tencent.monet.api.module.IMonetSingleInputModule;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;

public interface IMonetProxyFactory {
    IMonetProcessor createMonetProcessor();

    IMonetSurfaceInputStream createSurfaceInputStream(MonetContext context);

    IMonetSurfaceOutputStream createSurfaceOutputStream(MonetContext context);

    /** Null for a module name the SDK does not know. */
    IMonetSingleInputModule createSingleInputModule(MonetContext context, String moduleName);
}
