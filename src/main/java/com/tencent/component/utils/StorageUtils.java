package com.tencent.component.utils;

import android.os.Environment;
import android.os.StatFs;

public final class StorageUtils {
    private StorageUtils() {}

    /**
     * Free bytes on external storage, or 0 when they cannot be read.
     */
    public static long getExternalRemaining() {
        try {
            // Any Throwable gives 0, including a platform without getAvailableBytes.
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (Throwable e) {
            return 0;
        }
    }
}
