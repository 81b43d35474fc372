// Stand-in for the post-processing SDK's single-input module handle (com.tencent.monet.api.module).
package com.tencent.monet.api.module;

public interface IMonetSingleInputModule {
}
