/*
 * Writes log lines to rotating files under the app's external files directory. openWriter first
 * trims old files. It then picks the newest .log file in the directory from getLogDir, or creates
 * a timestamped one when none exists or the newest has reached 20 MB. Finally it opens an
 * appending buffered writer and writes the device Build fields at the top. deleteOldLogs trims the
 * directory to a given count of newest files. The one shared instance comes from
 * LogFileWriterHolder, and its writer and logFile fields are read and replaced by the tasks posted
 * to handler.
 */
package com.tencent.tcr.sdk.hide;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.tencent.component.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class LogFileWriter {
    /**
     * Tasks that write or flush are posted here; it must be set before TcrLogProxy logs, as those
     * posts use it without a null check.
     */
    public Handler handler;
    public String fileTag;
    public String dirName;
    public Context context;

    /**
     * The file the writer appends to; LogWriteTask reads its length to decide when to rotate.
     */
    public File logFile;
    /**
     * Null until openWriter succeeds and again after a rotation closes it; volatile so a thread
     * other than the one that assigned it sees the latest reference.
     */
    public volatile PrintWriter writer;
    /**
     * Whether this tag is loggable at debug level decides how many files are kept.
     */
    public String tag;

    public static class LogFileWriterHolder {
        public static final LogFileWriter INSTANCE = new LogFileWriter();
    }

    public final void openWriter() throws IOException {
        File logDir = getLogDir();
        if (logDir == null) {
            Log.e("LogFileWriter", "parent dir is not exists.");
            return;
        }

        // more log files are kept when debug logging is enabled for the tag
        boolean bLoggable = Log.isLoggable(tag, Log.DEBUG);

        int maxCount = 10;
        if (!bLoggable) {
            maxCount = 2;
        }

        // Keeps maxCount - 1 existing files so that, with a new file possibly created below, at
        // most maxCount remain; with debug off only the single newest old file survives.
        deleteOldLogs(logDir, maxCount - 1);

        String[] logDirList = logDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String path) {
                return path.endsWith(".log");
            }
        });
        if (logDirList != null && logDirList.length >= 1) {
            // Names begin with yyyyMMdd_HHmmss, so after a lexical sort the last entry is the newest.
            Arrays.sort(logDirList);
            logFile = new File(logDir, logDirList[logDirList.length - 1]);
        }

        // The length check only runs when the branch above has just set logFile from the listing,
        // so a stale or null logFile is never measured.
        if (logDirList == null || logDirList.length < 1 || logFile.length() >= 20971520 /* 20M */) {
            String logFileName = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH).format(new Date()) +
                    "_" + fileTag + ".log";
            logFile = new File(logDir, logFileName);
            // no log file yet or size>20M: create a new log file
            if (!logFile.createNewFile()) {
                Log.e("LogFileWriter", "create log file failed， cannot create writer.");
                return;
            }
        }

        // Append mode keeps the contents of a reused file; output stays buffered until a flush or
        // close.
        writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile, true)));
        // write the device build properties at the top of the log
        StringBuilder sb = new StringBuilder();
        // Reads each static field of Build by reflection and writes one name-tab-value line per
        // field; fields whose read fails or yields null are skipped. This header is written every
        // time a writer opens, including when appending to an existing file.
        for (Field field : Build.class.getDeclaredFields()) {
            field.setAccessible(true);
            Object value = null;
            try {
                value = field.get(null);
            } catch (Exception e) {
                LogUtils.w("SystemUtil", "sysInfo() e:" + e.getMessage());
            }
            if (value != null) {
                sb.append(field.getName()).append("\t").append(value).append("\n");
            }
        }
        writer.write(sb.toString());
    }

    /**
     * Sorting the names puts the oldest first, so the loop deletes the first length - maxCount
     * entries and keeps the newest maxCount; five files with maxCount 2 lose the three oldest. A
     * failed delete is only logged.
     */
    public final void deleteOldLogs(File logDir, int maxCount) {
        if (logDir == null) {
            Log.e("LogFileWriter", "failed to remote log files, parent dir is not exists.");
            return;
        }

        String[] logDirList = logDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File file, String path) {
                return path.endsWith(".log");
            }
        });
        if (logDirList == null) {
            return;
        }
        if (logDirList.length <= maxCount) { // log number don't arrive limit
            return;
        }

        Arrays.sort(logDirList);
        for (int i = 0; i < logDirList.length - maxCount; i++) {
            File deletedFile = new File(logDir.getAbsolutePath() + File.separator + logDirList[i]);
            if (!deletedFile.delete()) {
                Log.d("LogFileWriter", "delete file:" + deletedFile + " failed!");
            } else {
                Log.d("LogFileWriter", "delete file:" + deletedFile + "success!");
            }
        }
    }

    /**
     * Returns null when there is no context, external storage is not mounted or has no files dir
     * for the app, or the directory cannot be created.
     */
    public final File getLogDir() {
        if (context == null) {
            Log.e("LogFileWriter", "Context is null!!");
            return null;
        }
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            Log.e("LogFileWriter", "SDCard unavailable!!");
            return null;
        }

        // directory: /sdcard/Android/data/<package_name>/files/<dirName>
        File filesDir = context.getExternalFilesDir(null);
        if (filesDir == null) {
            return null;
        }
        // mkdir creates just this one level under filesDir.
        String parentDirPath = filesDir.getAbsolutePath() + File.separator + dirName;
        Log.d("LogFileWriter", "parentDir is " + parentDirPath);
        File parentDir = new File(parentDirPath);

        if (!parentDir.exists()) {
            if (!parentDir.mkdir()) {
                return null;
            }
        }
        return parentDir;
    }

    /**
     * Timestamp format for each line LogWriteTask writes; every task shares this one instance.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
}
