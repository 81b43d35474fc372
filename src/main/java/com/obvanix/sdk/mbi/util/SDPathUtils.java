/*
 * Reports whether external storage is mounted read-write.
 */
package com.obvanix.sdk.mbi.util;

import android.os.Environment;

/**
 * 外部存储工具类
 */
public class SDPathUtils {

    /**
     * 外部存储是否已挂载
     */
    public static boolean isAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
