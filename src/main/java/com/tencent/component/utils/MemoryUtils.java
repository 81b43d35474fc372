/*
 * Reports memory figures for the whole device and for the running process's Java heap. The sources
 * are ActivityManager, Runtime, Debug and, on platforms before Jelly Bean, /proc/meminfo. The
 * device's total RAM is read once and cached in a volatile static, so later calls skip the system
 * query. Every other figure is queried fresh on each call. The dump methods collect all these
 * figures as labelled lines on a Printer and format each size with the platform's file-size
 * formatter.
 */
package com.tencent.component.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.format.Formatter;
import android.util.Printer;
import android.util.StringBuilderPrinter;

import java.io.BufferedReader;
import java.io.FileReader;

public final class MemoryUtils
{
  private static final String TAG = "MemoryUtils";
  /**
   * Device total RAM in bytes, null until the first getSystemMaxMemory call. It is volatile so
   * that a value assigned inside the lock is seen by threads taking the unlocked fast path.
   */
  private static volatile Long sSystemMaxMemory;

  private MemoryUtils() {}

  public static long getSystemTotalMemory(Context context)
  {
    // Total RAM minus currently available RAM, which is memory in use: 4 GB total with 1.5 GB
    // available gives 2.5 GB. The two figures come from separate queries, so they can reflect
    // slightly different moments.
    return getSystemMaxMemory(context) - getSystemFreeMemory(context);
  }

  public static long getSystemFreeMemory(Context context) {
    // Returns availMem, the bytes the system reports as available right now. It is not cached.
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem;
  }

  public static long getSystemMaxMemory(Context context)
  {
    if (sSystemMaxMemory != null) {
      return sSystemMaxMemory.longValue();
    }
    // Double-checked locking: the second null test stops two threads that both missed the fast
    // path from computing and assigning the value twice. A zero from a failed /proc read is cached
    // like any other result.
    synchronized (MemoryUtils.class) {
      if (sSystemMaxMemory != null) {
        return sSystemMaxMemory.longValue();
      }
      return sSystemMaxMemory = Long.valueOf(obtainSystemMaxMemory(context));
    }
  }

  private static long obtainSystemMaxMemory(Context context) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      activityManager.getMemoryInfo(memoryInfo);
      return memoryInfo.totalMem;
    }
    // Older platforms: first line of /proc/meminfo is "MemTotal: <n> kB"
    long result = 0L;
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
      String firstLine = reader.readLine();
      if (firstLine != null) {
        // Splitting on runs of whitespace makes the number the second token. For example,
        // "MemTotal:  2048000 kB" gives 2048000, and times 1024 that is 2097152000 bytes. The long
        // multiplier keeps the product out of int range.
        int kb = Integer.valueOf(firstLine.split("\\s+")[1]).intValue();
        result = kb * 1024L;
      }
    }
    catch (Throwable e)
    {
      // Reached on a missing file, a malformed line or a parse error, in which case the method
      // returns 0.
      LogUtils.i(TAG, "fail to obtain system total memory", e);
    } finally {
      IOUtils.closeSilently(reader);
    }
    return result;
  }

  public static long getSystemLowMemoryThreshold(Context context) {
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.threshold;
  }

  public static boolean isSystemLowMemory(Context context) {
    ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(memoryInfo);
    return memoryInfo.lowMemory;
  }

  /**
   * Process-level figures from the Java runtime, as opposed to the device-wide ones above.
   */
  public static long getTotalMemory() {
    return Runtime.getRuntime().totalMemory();
  }

  public static long getFreeMemory() {
    return Runtime.getRuntime().freeMemory();
  }

  public static long getMaxMemory() {
    return Runtime.getRuntime().maxMemory();
  }

  /**
   * Collects the dump into a String with one labelled line per figure.
   */
  public static String dumpMemoryStats(Context context) {
    StringBuilder sb = new StringBuilder();
    dumpMemoryStats(context, new StringBuilderPrinter(sb));
    return sb.toString();
  }

  public static void dumpMemoryStats(Context context, Printer printer) {
    // Any failure ends the dump at that point. Lines already printed stay on the printer, and the
    // error is only logged.
    try {
      printer.println("totalMemory: " + format(context, Runtime.getRuntime().totalMemory()));
      printer.println("freeMemory: " + format(context, Runtime.getRuntime().freeMemory()));
      printer.println("maxMemory: " + format(context, Runtime.getRuntime().maxMemory()));

      // Debug.MemoryInfo reports kilobytes as ints, so these values go through the int overload of
      // format, which converts them to bytes.
      Debug.MemoryInfo m = new Debug.MemoryInfo();
      Debug.getMemoryInfo(m);
      printer.println("totalPss: " + format(context, m.getTotalPss()));
      printer.println("totalPrivateDirty: " + format(context, m.getTotalPrivateDirty()));
      printer.println("totalSharedDirty: " + format(context, m.getTotalSharedDirty()));

      printer.println("dalvikPss: " + format(context, m.dalvikPss));
      printer.println("dalvikPrivateDirty: " + format(context, m.dalvikPrivateDirty));
      printer.println("dalvikSharedDirty: " + format(context, m.dalvikSharedDirty));

      printer.println("nativePss: " + format(context, m.nativePss));
      printer.println("nativePrivateDirty: " + format(context, m.nativePrivateDirty));
      printer.println("nativeSharedDirty: " + format(context, m.nativeSharedDirty));

      printer.println("otherPss: " + format(context, m.otherPss));
      printer.println("otherPrivateDirty: " + format(context, m.otherPrivateDirty));
      printer.println("otherSharedDirty: " + format(context, m.otherSharedDirty));

      printer.println("systemTotalMemory: " + format(context, getSystemTotalMemory(context)));
      printer.println("systemFreeMemory: " + format(context, getSystemFreeMemory(context)));
      printer.println("systemLowMemoryThreshold: " + format(context, getSystemLowMemoryThreshold(context)));
      printer.println("systemMaxMemory: " + format(context, getSystemMaxMemory(context)));
    } catch (Throwable e) {
      LogUtils.d(TAG, "fail to dump memory stats.", e);
    }
  }

  private static String format(Context context, int kb) {
    // Converts kilobytes to bytes before formatting; for example, 512 becomes 524288 bytes. The
    // long factor keeps large values from overflowing int.
    return format(context, 1024L * kb);
  }

  private static String format(Context context, long sizeInBytes) {
    return Formatter.formatFileSize(context, sizeInBytes);
  }
}
