package com.tencent.tcr.sdk.plugin.impl;

import java.util.ArrayList;
import java.util.List;

/**
 * Idle timer: each scheduled task runs once its delay has passed with nothing sent, because every
 * send schedules the tasks again.
 */
public class ConnectionMonitor {
    /**
     * Read and changed only under this object's lock, by the three methods below.
     */
    public final List<DelayedTask> tasks = new ArrayList<>();

    public static class Holder {
        public static final ConnectionMonitor INSTANCE = new ConnectionMonitor();
    }

    public static ConnectionMonitor getInstance() {
        return Holder.INSTANCE;
    }

    public synchronized void schedule(Runnable runnable, long delayMillis) {
        DelayedTask task = new DelayedTask();
        task.schedule(runnable, delayMillis);
        tasks.add(task);
    }

    /**
     * Every send pushes each deadline back, so a task fires only after a full idle delay.
     */
    public synchronized void onSend() {
        for (DelayedTask task : tasks) {
            task.reschedule();
        }
    }

    public synchronized void cancelAll() {
        for (DelayedTask task : tasks) {
            if (task.future != null) {
                // cancel(false) lets a task that has already started run to its end.
                task.future.cancel(false);
            }
        }
        // Cleared after cancelling, so a later onSend no longer reaches these tasks.
        tasks.clear();
    }
}
