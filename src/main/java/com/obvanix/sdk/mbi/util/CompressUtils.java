/*
 * Packs a list of files and directories into one zip archive, recursing into directories so that
 * each regular file becomes one entry named by its path below the listed item. Both public methods
 * open a single buffered ZipOutputStream with try-with-resources and pass each source to the
 * private recursive zipFile, which carries the growing entry-name prefix down the recursion.
 */
package com.obvanix.sdk.mbi.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CompressUtils {

    private static final int BUFF_SIZE = 1024 * 1024;

    public static void zipFiles(ArrayList<File> srcFiles, File zipFile) throws IOException {
        try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE))) {
            for (File file : srcFiles) {
                zipFile(file, zipOut, "");
            }
        }
    }

    public static void zipFiles(ArrayList<File> srcFiles, File zipFile, String comment) throws IOException {
        try (ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile), BUFF_SIZE))) {
            for (File file : srcFiles) {
                zipFile(file, zipOut, "");
            }
            // The archive comment is written with the central directory when the stream finishes,
            // so setting it after all entries are added still takes effect.
            zipOut.setComment(comment);
        }
    }

    private static void zipFile(File srcFile, ZipOutputStream zipOut, String base) throws FileNotFoundException, IOException {
        // Top-level items start with an empty base, so a file a.txt inside a listed directory logs
        // gets the entry name logs + File.separator + a.txt.
        base = base + (base.trim().length() == 0 ? "" : File.separator) + srcFile.getName();
        // The name is turned back into bytes as ISO-8859-1 and decoded again as GB2312 before use
        // as the entry name.
        base = new String(base.getBytes("8859_1"), "GB2312");
        if (srcFile.isDirectory()) {
            File[] files = srcFile.listFiles();
            for (File file : files) {
                zipFile(file, zipOut, base);
            }
        } else {
            byte[] buf = new byte[BUFF_SIZE];
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(srcFile), BUFF_SIZE)) {
                // The entry is opened only after the input stream is open, so an unreadable file
                // throws before an empty entry is added to the archive.
                zipOut.putNextEntry(new ZipEntry(base));
                int len;
                while ((len = bis.read(buf)) != -1) {
                    zipOut.write(buf, 0, len);
                }
            }
            zipOut.flush();
            zipOut.closeEntry();
        }
    }
}
