package com.tencent.tcr.sdk.plugin.utils;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Sequence numbers of requests; the first is 1.
 */
public class IdGenerator {
    /**
     * Starts at 0, so incrementAndGet gives 1 first; safe to share across threads.
     */
    public static final AtomicLong SEQUENCE = new AtomicLong();
}
