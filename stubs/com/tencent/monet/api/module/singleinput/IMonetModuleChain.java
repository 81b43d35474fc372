// Stand-in for the post-processing SDK's module chain (com.tencent.monet.api.module.singleinput).
package com.tencent.monet.api.module.singleinput;

import com.tencent.monet.api.module.IMonetSingleInputModule;

public interface IMonetModuleChain extends IMonetSingleInputModule {
    void addSingleModule(IMonetSingleInputModule module);
}
