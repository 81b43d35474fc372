/*
 * Static helpers for the SDK's files on the device: creating directories, building the upload zip
 * name, deleting directory trees, listing files recursively, filtering them by suffix and
 * appending text. Failures are reported through the shared MBILog logger or a false or null
 * return, not as exceptions. createMemory also writes a marker to SharedPreferences through
 * SPUtils saying that directory setup ran.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;

import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

public class FileUtils {

    private static MBILog log = MBILog.getInstance();

    /**
     * Returns true only when this call created the directory; an existing directory gives false,
     * so false alone does not mean the directory is missing.
     */
    public static boolean createMemoryDir(String dirName) {
        boolean created = false;
        File file = new File(dirName);
        // 判断目录是否存在
        if (!file.isDirectory()) {
            created = file.mkdirs();

            // mkdirs is tried a second time before the attempt is reported as failed.
            if (!created) {
                created = file.mkdirs();
            }

            if (created) {
                log.d("createMemoryDir success:" + dirName);
            } else {
                log.d("createMemoryDir failure:" + dirName);
            }
        } else {
            log.d(dirName + " are already there");
            created = false;
        }
        return created;
    }

    /**
     * Returns true only if the storage is available and this call created the directory; an
     * existing directory also leads to the failure log line and false.
     */
    public static boolean createSDCardDir(String dirName) {
        boolean created = false;
        if (SDPathUtils.isAvailable()) {
            File file = new File(dirName);
            // 判断目录是否存在
            if (!file.isDirectory()) {
                created = file.mkdirs();
                if (!created) {
                    created = file.mkdirs();
                }
            }

            if (created) {
                log.d("createSDCardDir success:" + dirName);
            } else {
                log.d("createSDCardDir failure:" + dirName);
            }
        } else {
            log.d(dirName + " are already there");
        }
        return created;
    }

    public static void createMemory(Context context, String dirName) {
        FileUtils.createMemoryDir(dirName);
        // The "succeed" marker is saved whatever createMemoryDir returned.
        SPUtils.setCreateDirSP(context, "succeed");
    }

    public static void createMemoryDir(Context context, String path) {
        // Only the MEMORY_CMBI_GAME_LOG_DIR path is created; any other path is ignored.
        if (MBIConstant.DIR.MEMORY_CMBI_GAME_LOG_DIR.equals(path)) {
            FileUtils.createMemoryDir(path);
        }
    }

    public static boolean changeFileName(String src, String dest) {
        File file = new File(src);
        return file.renameTo(new File(dest));
    }

    /**
     * Produces names shaped like MBI001_<cmbi_app_key>_<yyyyMMddHHmm>_v1.4.zip; if the key cannot
     * be read, getString returns null and the text null is appended in its place.
     */
    public static String getZipName(Context context) {
        String date = DateUtils.formatDate(new Date(), "yyyyMMddHHmm");
        StringBuffer namezip = new StringBuffer();
        namezip.append("MBI001").append("_").append(PropertiesUtil.getString(context, "common.properties", "cmbi_app_key")).append("_").append(date).append("_").append("v1.4").append(".zip");
        return namezip.toString();
    }

    /**
     * Children are deleted before their directory, because File.delete removes a directory only
     * when it is empty.
     */
    public static void RecursionDeleteFile(File file) {
        if (file.isFile()) {// 表示该文件不是文件夹

            file.delete();
            return;

        }
        if (file.isDirectory()) {

            File[] childFile = file.listFiles();

            if (childFile == null || childFile.length == 0) {

                file.delete();

                return;

            }

            for (File f : childFile) {

                RecursionDeleteFile(f);

            }

            file.delete();

        }

        // Logged only for non-empty directories and for paths that are neither a file nor a
        // directory; the early returns skip it.
        log.d("deleteFile");
    }

    public static boolean isExistDir(String dir) {
        File file = new File(dir);
        return file.exists() && file.isDirectory();
    }

    // 递归求取指定文件夹下面的所有文件
    public static ArrayList<File> refreshFileList(String strPath) {
        // Returns null when the path cannot be listed, such as a missing path or a plain file;
        // subdirectories that cannot be listed add nothing.
        ArrayList<File> fileList = new ArrayList<File>();
        File dir = new File(strPath);
        File[] files = dir.listFiles();
        if (files == null)
            return null;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                ArrayList<File> subList = refreshFileList(files[i].getAbsolutePath());
                if (subList != null) {
                    fileList.addAll(subList);
                }
            } else {
                fileList.add(files[i]);
            }
        }
        return fileList;
    }

    public static ArrayList<File> getAssignFileList(ArrayList<File> srcFileList, String endString) {
        ArrayList<File> fileList = new ArrayList<File>();
        for (int i = 0; i < srcFileList.size(); i++) {
            // Only the file name is lowercased, so endString must already be lowercase: ".log"
            // matches A.LOG, but ".LOG" matches nothing.
            if (srcFileList.get(i).getName().toLowerCase().endsWith(endString)) {
                fileList.add(srcFileList.get(i));
            }
        }
        return fileList;
    }

    // 将字符串写入到文本文件中
    public static void write(File file, String str) {
        FileWriter fw = null;
        try {
            // Opens in append mode and adds a CRLF after the text, so each call appends one line.
            fw = new FileWriter(file, true);
            fw.write(str + "\r\n");
        } catch (IOException e) {
            log.e(e);
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException e) {
                    log.e(e);
                }
            }
        }
    }

    // 将字符串写入到文本文件中
    public static void writeSingleLine(File file, String str) {
        FileWriter fw = null;
        try {
            fw = new FileWriter(file, true);
            // Appends the text with no line terminator.
            fw.write(str);
        } catch (IOException e) {
            log.e(e);
        } finally {
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException e) {
                    log.e(e);
                }
            }
        }
    }

}
