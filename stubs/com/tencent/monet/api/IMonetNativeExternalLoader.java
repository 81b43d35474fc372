// Stand-in for the post-processing SDK's native-library loader hook (com.tencent.monet.api).
package com.tencent.monet.api;

public interface IMonetNativeExternalLoader {
    boolean loadLib(String libNameWithoutExt, String absolutePath);
}
