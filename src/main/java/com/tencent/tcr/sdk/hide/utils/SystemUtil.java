/*
 * Device and runtime queries on Android: a device id kept in private SharedPreferences, a
 * permission check chosen by API level, and the total RAM rounded down to whole gigabytes.
 */
package com.tencent.tcr.sdk.hide.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.tencent.component.utils.LogUtils;

import java.lang.reflect.Method;
import java.util.UUID;

public class SystemUtil {
    /**
     * Generates a random UUID the first time, when the stored value is absent or empty, and saves
     * it under tcr.pref; later calls return the saved value. apply() writes the value to disk
     * asynchronously.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences pref = context.getSharedPreferences("tcr.pref", Context.MODE_PRIVATE);
        String deviceId = pref.getString("tcr_sdk_device_id", "");
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("tcr_sdk_device_id", deviceId);
            editor.apply();
        }
        return deviceId;
    }

    @SuppressLint({"PrivateApi", "NewApi"})
    public static boolean checkPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }

        // From API 23 (M), checkSelfPermission is looked up and called through reflection. If it
        // returns something other than an Integer, control falls through to the final return
        // false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class contextClass = Class.forName("android.content.Context");
                Method method = contextClass.getMethod(
                        "checkSelfPermission", String.class);
                Object o = method.invoke(context, permission);
                if (o instanceof Integer) {
                    return ((int) o) == PackageManager.PERMISSION_GRANTED;
                }
            } catch (Throwable e) {
                LogUtils.w("SystemUtil", "checkSelfPermission() e:" + e.getMessage());
                return false;
            }
        } else {
            // Below API 23, the check goes through PackageManager for this app's own package name.
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        }
        return false;
    }

    public static int getTotalMemoryGb(Context context) {
        int totalMemory = 1;
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            am.getMemoryInfo(memoryInfo);
            // Integer division truncates: for example, 3,900,000,000 bytes / 1073741824 = 3. The
            // method returns 1 when no ActivityManager is available.
            totalMemory = (int) (memoryInfo.totalMem / 1073741824L);
        }
        return totalMemory;
    }
}
