/*
 * Runnable that only counts down its latch when run, releasing any thread that is waiting on that
 * latch.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import java.util.concurrent.CountDownLatch;

public class EglRendererLatchTask implements Runnable {

    public final CountDownLatch latch;

    public EglRendererLatchTask(MonetEglRenderer renderer, CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
