package com.tencent.component.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {}

    /**
     * Creates the directory and its parents; true when it exists afterwards.
     */
    public static boolean mkdirs(File dir) {
        // mkdirs returns false when the directory already exists, so isDirectory makes that case
        // true. A plain file at this path gives false.
        return dir.mkdirs() || dir.isDirectory();
    }
}
