/*
 * Flushes the shared writer's buffered output to the log file, doing nothing when no writer is
 * open.
 */
package com.tencent.tcr.sdk.hide;

public class LogFlushTask implements Runnable {
    public final LogFileWriter writer;

    public LogFlushTask(LogFileWriter writer) {
        this.writer = writer;
    }

    @Override
    public void run() {
        if (writer.writer != null) {
            writer.writer.flush();
        }
    }
}
