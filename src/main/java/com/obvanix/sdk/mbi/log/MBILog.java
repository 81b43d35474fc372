/*
 * Writes messages to the Android log under one fixed tag, using a single lazily created instance.
 * The public methods d, e, i, v and w are synchronized and hand off to private level methods; i
 * builds its own text. Before a message is logged, getFunName walks the current thread's stack to
 * find the code that called the logger. It then prefixes the message with that caller's thread id,
 * file name and line number. When no caller frame is found, only the message's toString is logged.
 */
package com.obvanix.sdk.mbi.log;

import android.util.Log;

public class MBILog {

    private static String TAG = "com.obvanix.sdk.mbi";
    private static MBILog log;

    private MBILog() {

    }

    /**
     * Creates the instance on the first call; every later call returns the same object.
     */
    public static MBILog getInstance() {
        if (log == null) {
            log = new MBILog();
        }
        return log;
    }

    /**
     * debug级别日志.
     */
    private void debug(Object o) {

        String txt = getFunName();
        if (txt == null) {
            // There is no null check or catch here, so a null argument throws NullPointerException
            // out of d().
            txt = o.toString();
        } else {
            txt += ":" + o.toString();
        }
        Log.d(TAG, txt);
    }

    /**
     * error级别日志.
     */
    private void error(Exception e) {
        try {
            // The message is empty and the throwable is passed separately, so Log.e prints the
            // exception's stack trace instead of a text.
            Log.e(TAG, "", e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * error级别日志.
     */
    private void error(Object o) {
        // A null object is dropped without logging. Any exception from toString or Log.e is caught
        // and printed here, so error never throws.
        if (o != null) {
            try {
                String txt = getFunName();
                if (txt == null) {
                    txt = o.toString();
                } else {
                    txt += ":" + o.toString();
                }
                Log.e(TAG, txt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取当前函数名称.
     *
     * @return String
     */
    private String getFunName() {
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (stackTraceElements == null) {
            return null;
        }
        // Skips native frames, Thread's own frames and every MBILog frame. The first frame left is
        // the code that called d, e, i, v or w.
        for (StackTraceElement stackTraceElement : stackTraceElements) {
            if (!stackTraceElement.isNativeMethod() && !stackTraceElement
                .getClassName().equals(Thread.class.getName())
                && !stackTraceElement.getClassName().equals(getClass().getName())) {
                return "[" + Thread.currentThread().getId() + ":"
                    + stackTraceElement.getFileName() + ":"
                    + stackTraceElement.getLineNumber() + "]";
            }
        }
        return null;
    }

    /**
     * verbose级别日志.
     */
    private synchronized void verbose(Object o) {
        String txt = getFunName();
        if (txt == null) {
            txt = o.toString();
        } else {
            txt += ":" + o.toString();
        }
        Log.v(TAG, txt);
    }

    /**
     * warn级别日志.
     */
    private synchronized void warn(Object o) {
        String txt = getFunName();
        if (txt == null) {
            txt = o.toString();
        } else {
            txt += ":" + o.toString();
        }
        Log.w(TAG, txt);
    }

    /**
     * debug级别日志.
     */
    public synchronized void d(Object o) {
        // The synchronized public method calls the synchronized private one on the same instance;
        // Java locks are reentrant, so this nests without blocking.
        debug(o);
    }

    /**
     * error级别日志.
     */
    public synchronized void e(Exception e) {
        error(e);
    }

    /**
     * error级别日志.
     */
    public synchronized void e(Object o) {
        error(o);
    }

    /**
     * info级别日志.
     */
    public synchronized void i(Object o) {
        String txt = getFunName();
        if (txt == null) {
            txt = o.toString();
        } else {
            txt += ":" + o.toString();
        }
        Log.i(TAG, txt);
    }

    /**
     * verbose级别日志.
     */
    public synchronized void v(Object o) {
        verbose(o);
    }

    /**
     * warn级别日志.
     */
    public synchronized void w(Object o) {
        warn(o);
    }

}
