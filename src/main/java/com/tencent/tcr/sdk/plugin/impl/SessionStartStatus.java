package com.tencent.tcr.sdk.plugin.impl;

/**
 * Wall-clock time at which the session started; the time costs are measured from it.
 */
public class SessionStartStatus {
    private static final SessionStartStatus INSTANCE = new SessionStartStatus();
    /**
     * volatile, so a read on another thread sees the latest onStart; it is 0 before the first.
     */
    public volatile long startTime;

    public static SessionStartStatus getInstance() {
        return INSTANCE;
    }

    public void onStart() {
        startTime = System.currentTimeMillis();
    }
}
