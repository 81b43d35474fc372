package com.obvanix.sdk.mbi.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obvanix.sdk.mbi.log.MBILog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

/**
 * 系统信息工具类
 */
public class SystemUtils {

    private static MBILog log = MBILog.getInstance();

    /**
     * A random id made on first use and kept in the mbi_sp preferences, so it stays the same for
     * this install.
     */
    public static String getDeviceId(Context context) {
        // Clearing the app's data removes the stored id, and the next call makes a new one.
        SharedPreferences sp = context.getSharedPreferences("mbi_sp", Context.MODE_PRIVATE);
        String deviceId = sp.getString("deviceid", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = UUID.randomUUID().toString();
            // commit writes synchronously, so the id is stored before it is returned.
            sp.edit().putString("deviceid", deviceId).commit();
        }
        return deviceId;
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    /**
     * 商店名称: the package that installed this app, "0" when unknown.
     */
    public static String getGooglePCName(Context context) {
        try {
            String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            // An empty installer name counts as unknown.
            return TextUtils.isEmpty(installer) ? "0" : installer;
        } catch (Exception e) {
            log.e(e);
            return "0";
        }
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // null when the package info cannot be read.
        return info == null ? null : info.versionName;
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            log.e(e);
            return null;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 屏幕宽度(px), 0 without a context.
     */
    public static int getScreenWidthSize(Context context) {
        // Uses the current display metrics, so the value follows the screen orientation.
        return context == null ? 0 : getDisplayMetrics(context).widthPixels;
    }

    /**
     * 屏幕高度(px), 0 without a context.
     */
    public static int getScreenHeightSize(Context context) {
        return context == null ? 0 : getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 是否root: an su binary in one of the usual places.
     */
    public static boolean getRootAhth() {
        // Only checks whether a file exists at each path. The first hit returns true.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su",
                "/vendor/bin/su", "/su/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Extra field of the gabriel log; this SDK keeps no activity data for a user, so "0".
     */
    public static String getActivityInfo(String userid) {
        // Gives the same answer for every userid.
        return "0";
    }

    /**
     * CPU usage in percent since boot, from the first line of /proc/stat; "0" when unreadable.
     */
    public static String getTotalCpuUsage() {
        // The first line has the form "cpu  user nice system idle iowait ...". A line that is
        // missing or doesn't start like this gives "0".
        String line = readLine("/proc/stat");
        if (line == null || !line.startsWith("cpu ")) {
            return "0";
        }
        // \\s+ also absorbs the double space after "cpu". fields[0] is "cpu" and is skipped by the
        // sum below.
        String[] fields = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        // idle and iowait are the 4th and 5th values
        long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);
        // Example: "cpu 100 0 50 800 50" → total 1000, idle 850, giving "15". Integer division
        // cuts off the fraction.
        return total == 0 ? "0" : String.valueOf((total - idle) * 100 / total);
    }

    /**
     * Current frequency of cpu0 in kHz, 0 when unreadable.
     */
    public static int getCurCpuFreq() {
        String line = readLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        try {
            // A value that isn't a number also gives 0.
            return line == null ? 0 : Integer.parseInt(line.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static long getMemoryTotalMB(Context context) {
        // Bytes to MB with integer division, e.g. 3221225472 → 3072.
        return getMemoryInfo(context).totalMem / 1024 / 1024;
    }

    /**
     * Memory still available, in MB; the online log writes it as availRAM.
     */
    public static long getMemoryUsageMB(Context context) {
        return getMemoryInfo(context).availMem / 1024 / 1024;
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * Returns only the first line. Gives null for an empty file or any read error.
     */
    private static String readLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        } catch (Exception e) {
            return null;
        }
    }
}
