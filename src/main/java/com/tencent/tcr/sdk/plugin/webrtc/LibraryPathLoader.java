/*
 * Loads each native library by absolute path, dir + "/lib" + name + ".so". A load failure is
 * logged and returned as false, not thrown to the caller.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;

import org.sylevan.NativeLibraryLoader;

/**
 * Loads WebRTC's native libraries from one directory, as lib&lt;name&gt;.so.
 */
public class LibraryPathLoader implements NativeLibraryLoader {
    public final String dir;

    public LibraryPathLoader(String dir) {
        this.dir = dir;
    }

    @Override
    public boolean load(String name) {
        try {
            System.load(dir + "/lib" + name + ".so");
            return true;
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("PeerConnectionClient", "load lib" + name + ".so failed, " + e.getMessage());
            return false;
        }
    }
}
