// Stand-in for WebRTC's thread helpers (org.sylevan).
package org.sylevan;

import java.util.concurrent.CountDownLatch;

public class ThreadUtils {
    public static void awaitUninterruptibly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
