package com.tencent.tcr.sdk.hide;

import android.util.Log;

/**
 * The lowest android.util.Log priority the SDK prints: INFO unless the property
 * log.tag.tcr.log-level names a lower one.
 */
public class LogSettings {
    public static int getLogLevel() {
        // Checks VERBOSE, then DEBUG; the first loggable level wins, so the lowest enabled one.
        for (int level = Log.VERBOSE; level < Log.INFO; level++) {
            if (Log.isLoggable("tcr.log-level", level)) {
                return level;
            }
        }
        return Log.INFO;
    }
}
