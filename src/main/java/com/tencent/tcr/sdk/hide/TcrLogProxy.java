/*
 * Routes SDK log calls to logcat, the log file and an optional TcrLogger. Logcat and file output,
 * filtered by minLevel, happen when no logger is set or file logging is enabled. A set logger
 * receives each message at the five standard levels regardless of minLevel. File work is posted to
 * the shared LogFileWriter's handler.
 */
package com.tencent.tcr.sdk.hide;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.TcrLogger;

public class TcrLogProxy implements LogUtils.LogProxy {
    public int minLevel;
    public static final int MAX_LOG_LENGTH = 4000;    // longest chunk passed to logcat at once
    public TcrLogger logger;
    public boolean fileLoggingEnabled;

    @Override
    public void flush() {
        LogFileWriter writer = LogFileWriter.LogFileWriterHolder.INSTANCE;
        // Posting instead of flushing directly keeps the flush on the handler's thread, queued
        // behind writes posted earlier.
        writer.handler.post(new LogFlushTask(writer));
    }

    @Override
    public void println(int level, String tag, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        String tagName = "[TCR]" + tag;
        // With a logger set and file logging off, nothing goes to logcat or the file.
        if (logger == null || fileLoggingEnabled) {
            if (minLevel <= level) {
                printChunked(level, tagName, msg);

                LogFileWriter writer = LogFileWriter.LogFileWriterHolder.INSTANCE;
                writer.handler.post(new LogWriteTask(writer, level, tagName, msg));
            }
        }
        if (logger != null) {
            switch (level) {
                case Log.ERROR:
                    logger.e(tagName, msg);
                    break;
                case Log.WARN:
                    logger.w(tagName, msg);
                    break;
                case Log.INFO:
                    logger.i(tagName, msg);
                    break;
                case Log.DEBUG:
                    logger.d(tagName, msg);
                    break;
                case Log.VERBOSE:
                    logger.v(tagName, msg);
                    break;
            }
        }
    }

    /**
     * Splits recursively into 4000-char pieces, so a 9000-char message is printed as 4000, 4000
     * and 1000 chars.
     */
    public static void printChunked(int level, String tag, String msg) {
        if (msg.length() > MAX_LOG_LENGTH) {
            Log.println(level, tag, msg.substring(0, MAX_LOG_LENGTH));
            printChunked(level, tag, msg.substring(MAX_LOG_LENGTH));
        } else {
            Log.println(level, tag, msg);
        }
    }
}
