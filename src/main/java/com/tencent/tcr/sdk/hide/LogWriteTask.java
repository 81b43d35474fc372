/*
 * Formats one log line and appends it to the log file on the handler's thread. Before writing, it
 * keeps only the newest file when storage is low, rotates once the current file reaches 20 MB, and
 * opens a writer when none is open.
 */
package com.tencent.tcr.sdk.hide;

import android.os.Process;
import android.util.Log;

import com.tencent.component.utils.StorageUtils;

import java.io.IOException;

public class LogWriteTask implements Runnable {
    public final LogFileWriter writer;
    public final int priority;
    public final String tag;
    public final String message;

    public LogWriteTask(LogFileWriter writer, int priority, String tag, String message) {
        this.writer = writer;
        this.priority = priority;
        this.tag = tag;
        this.message = message;
    }

    @Override
    public void run() {
        // Priorities outside the five Log levels map to the char 0.
        char level;
        switch (priority) {
            case Log.VERBOSE:
                level = 'V';
                break;
            case Log.DEBUG:
                level = 'D';
                break;
            case Log.INFO:
                level = 'I';
                break;
            case Log.WARN:
                level = 'W';
                break;
            case Log.ERROR:
                level = 'E';
                break;
            default:
                level = 0;
                break;
        }
        // Layout: timestamp, level letter, process id, thread id, tag and the trimmed message,
        // joined by spaces and ended with a newline.
        StringBuilder line = new StringBuilder()
                .append(LogFileWriter.dateFormat.format(System.currentTimeMillis()))
                .append(" ").append(level).append(" ").append(Process.myPid()).append(" ")
                .append(Process.myTid()).append(" ").append(tag).append(" ").append(message.trim()).append('\n');
        // external storage is running low (< 300 MB): keep only the newest log file
        if (StorageUtils.getExternalRemaining() < 314572800L) {
            writer.deleteOldLogs(writer.getLogDir(), 1);
        }
        // close the current file once it reaches 20 MB so that a new one gets opened
        if (writer.writer != null && writer.logFile.length() >= 20971520L) {
            writer.writer.flush();
            writer.writer.close();
            writer.writer = null;
        }
        try {
            if (writer.writer == null) {
                writer.openWriter();
            }
        } catch (IOException e) {
            Log.e("LogFileWriter", "createWriter failed\uff1a " + e);
        }
        // When opening failed, the line is dropped rather than kept for later.
        if (writer.writer != null) {
            writer.writer.write(line.toString());
        }
    }
}
