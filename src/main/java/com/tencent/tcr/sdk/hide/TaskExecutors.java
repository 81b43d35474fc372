package com.tencent.tcr.sdk.hide;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The SDK's one shared background scheduler, under each name its callers use.
 */
public class TaskExecutors {
    /**
     * One thread, so tasks given under all three names run one at a time.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    public static final ScheduledExecutorService SCHEDULED_EXECUTOR = scheduler;
    public static final ScheduledExecutorService SchedulerHolder = scheduler;
}
