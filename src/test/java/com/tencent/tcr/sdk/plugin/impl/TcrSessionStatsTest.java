/*
 * Checks that low frame rate and idleness are reported only after their configured times. The
 * cloud sends 5 fps against a threshold of 20 fps held for 1000 ms, and the idle threshold is 5000
 * ms. Each wait advances Android's clock by hand so the session's timers can reach those times.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tencent.tcr.sdk.api.TcrSession;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

public class TcrSessionStatsTest extends CloudSessionTestBase {

    private boolean has(TcrSession.Event event) {
        return events.stream().anyMatch(e -> e[0] == event);
    }

    /** Waits for the event while Android's clock (which Robolectric holds still) keeps pace. */
    private void awaitTicking(TcrSession.Event event) {
        await(() -> {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            return has(event);
        });
    }

    @Test
    public void lowFpsAndIdleAreReportedAfterTheConfiguredTimes() throws InterruptedException {
        cloud.fps(5);
        config.lowFpsThreshold(20, 1000).idleThreshold(5000);
        connect();
        awaitTicking(TcrSession.Event.CLIENT_LOW_FPS);
        // Input keeps the session from being idle.
        for (int i = 0; i < 6; i++) {
            session.onKeyboard(30, i % 2 == 0);
            Thread.sleep(1000);
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        }
        assertFalse(has(TcrSession.Event.CLIENT_IDLE));
        awaitTicking(TcrSession.Event.CLIENT_IDLE);
        // The idle event's payload is the configured threshold of 5000 ms.
        assertEquals(5000L, await(TcrSession.Event.CLIENT_IDLE));
    }
}
