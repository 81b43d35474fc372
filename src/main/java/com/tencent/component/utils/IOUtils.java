/*
 * Closes resources without letting any error out.
 */
package com.tencent.component.utils;

import java.io.Closeable;

public final class IOUtils {
    private IOUtils() {}

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        // Null is skipped, and anything thrown by close, including errors, is swallowed.
        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }
}
