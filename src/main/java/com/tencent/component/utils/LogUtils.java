/*
 * Routes leveled log lines to one replaceable proxy. Every level method funnels into println,
 * which picks the proxy or the platform log at call time. flush reaches only the proxy, so without
 * one it does nothing.
 */
package com.tencent.component.utils;

import android.util.Log;

/**
 * The SDK's log calls. They go to the installed proxy, or to android.util.Log when none is set.
 */
public final class LogUtils {
    /**
     * Volatile so that a proxy set on one thread is seen by logging on other threads.
     */
    private static volatile LogProxy sProxy;

    private LogUtils() {}

    public interface LogProxy {
        void println(int level, String tag, String msg);

        void flush();
    }

    public static void setProxy(LogProxy proxy) {
        sProxy = proxy;
    }

    public static void flush() {
        // Read into a local once, so a concurrent setProxy(null) between the check and the call
        // cannot cause a null dereference.
        LogProxy proxy = sProxy;
        if (proxy != null) {
            proxy.flush();
        }
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void d(String tag, String msg, Throwable t) {
        // The stack trace goes on a new line after the message, all in one log entry.
        println(Log.DEBUG, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void i(String tag, String msg, Throwable t) {
        println(Log.INFO, tag, msg + '\n' + Log.getStackTraceString(t));
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    private static void println(int level, String tag, String msg) {
        LogProxy proxy = sProxy;
        if (proxy != null) {
            proxy.println(level, tag, msg);
        } else {
            Log.println(level, tag, msg);
        }
    }
}
