/*
 * Runnable that only counts down its latch when run, so a thread awaiting that latch proceeds once
 * it executes.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import java.util.concurrent.CountDownLatch;

public class SurfaceTextureLatchTask implements Runnable {

    public final CountDownLatch latch;

    public SurfaceTextureLatchTask(MonetSurfaceTextureRenderer renderer, CountDownLatch latch) {

        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
