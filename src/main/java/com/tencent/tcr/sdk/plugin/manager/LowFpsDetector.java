/*
 * Process-wide detector fed fps samples: the first low sample starts a streak, and a later low
 * sample at least duration ms after it fires the callback. A sample at or above the threshold, a
 * pause change, or a new or cleared limit resets the streak.
 */
package com.tencent.tcr.sdk.plugin.manager;

import android.os.SystemClock;

/**
 * Calls back once the fps has stayed below a threshold for a duration (ms), then counts again.
 * Samples are ignored while paused.
 */
public class LowFpsDetector {
    private static final LowFpsDetector INSTANCE = new LowFpsDetector();
    private int fpsThreshold;
    private int duration;
    private LowFpsCallback callback;
    private boolean paused;
    /**
     * -1 means no low streak is running; otherwise it holds the elapsedRealtime of the streak's
     * first low sample.
     */
    private long lowSince = -1;

    public interface LowFpsCallback {
        void onEvent(int seconds);
    }

    public static LowFpsDetector getInstance() {
        return INSTANCE;
    }

    public synchronized void addTimeLimit(int fpsThreshold, int duration, LowFpsCallback callback) {
        this.fpsThreshold = fpsThreshold;
        this.duration = duration;
        this.callback = callback;
        lowSince = -1;
    }

    public synchronized void clearTimeLimit() {
        callback = null;
        lowSince = -1;
    }

    public synchronized void setPauseState(boolean paused) {
        this.paused = paused;
        lowSince = -1;
    }

    /**
     * The callback runs outside the lock, so it can call back into this object without deadlock.
     */
    public void onFpsUpdate(int fps) {
        LowFpsCallback fire = null;
        synchronized (this) {
            if (callback == null || paused || fps >= fpsThreshold) {
                lowSince = -1;
                return;
            }
            long now = SystemClock.elapsedRealtime();
            if (lowSince < 0) {
                lowSince = now;
            } else if (now - lowSince >= duration) {
                lowSince = -1;
                fire = callback;
            }
        }
        if (fire != null) {
            // Integer division, so a duration of 2500 reports 2.
            fire.onEvent(duration / 1000);
        }
    }
}
