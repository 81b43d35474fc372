// Stand-in for the crash-reporting service's client: it records that it was started and reports nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static String appId;

    public static void initCrashReport(Context context, String appId, boolean debug) {
        CrashReport.appId = appId;
        Log.i("CrashReport", "initCrashReport " + appId + " debug=" + debug);
    }
}
