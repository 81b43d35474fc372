// Stand-in for the uni-app host's module base class: the host creates the module and sets both
// instance fields to the page's instance before it calls the module's JS methods.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniDestroyableModule {
    public UniSDKInstance mUniSDKInstance;
    public UniSDKInstance mWXSDKInstance;

    public abstract void destroy();
}
