/*
 * Holds one task and its delay and runs it once on the shared scheduler, restarting the countdown
 * whenever reschedule is called. schedule replaces task and delay before rescheduling. reschedule
 * cancels any pending run without interrupting a running one, and schedules nothing while task is
 * null.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.tcr.sdk.hide.TaskExecutors;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 用于重复schedule的任务
 */
public class DelayedTask {

    public Runnable task;

    public long delayMillis;

    public ScheduledFuture<?> future;

    public void reschedule() {
        if (future != null) {
            future.cancel(false);
        }
        if (task != null) {
            future = TaskExecutors.scheduler.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
        }
    }

    public void schedule(Runnable runnable, long delayMillis) {
        this.task = runnable;
        this.delayMillis = delayMillis;
        reschedule();
    }
}
