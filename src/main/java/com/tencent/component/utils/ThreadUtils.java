package com.tencent.component.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtils {
    /**
     * Bound to the main looper when the class loads.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    private ThreadUtils() {}

    /**
     * Runs at once when called on the main thread, otherwise posts to it.
     */
    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable finishes before this returns. Elsewhere it runs later,
        // so callers cannot rely on it having run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sMainHandler.post(runnable);
        }
    }
}
