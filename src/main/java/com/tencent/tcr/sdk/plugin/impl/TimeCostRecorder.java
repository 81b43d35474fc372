package com.tencent.tcr.sdk.plugin.impl;

/**
 * Whether the peer connection's time cost has been recorded; it is recorded once.
 */
public class TimeCostRecorder {
    /**
     * false until recorded; volatile only makes the change visible to other threads.
     */
    public volatile boolean connected;

    public static class Holder {
        public static final TimeCostRecorder INSTANCE = new TimeCostRecorder();
    }
}
