// Stand-in for WebRTC's native library loader interface (org.sylevan); the stand-in has no native
// library, so it never calls one.
package org.sylevan;

public interface NativeLibraryLoader {
    boolean load(String name);
}
