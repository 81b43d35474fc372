/*
 * Reads package manager data for this app or for any named package, returning null or false
 * instead of throwing when a package is absent. The app's own PackageInfo and metadata Bundle are
 * each loaded once, using double-checked locking on the class, and then reused whatever Context is
 * passed later. Metadata for the calling package comes first from the Context's own
 * ApplicationInfo and otherwise from a GET_META_DATA query.
 */
package com.tencent.component.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

public final class PackageUtils
{
  private static final String TAG = "PackageUtils";
  /**
   * Volatile so the unlocked read in the double-checked pattern sees a fully published reference;
   * a null load result is not kept, so the lookup is retried on the next call.
   */
  private static volatile Bundle sOwnAppMetaInfo;
  private static volatile PackageInfo sOwnPackageInfo;

  private PackageUtils()
  {
  }

  /**
   * A null or empty name gives false without any query; an unknown package also gives false.
   */
  public static boolean isPackageInstalled(Context paramContext, String paramString) {
    boolean bool = false;
    if (!TextUtils.isEmpty(paramString)) {
      try {
        if (paramContext.getPackageManager().getPackageInfo(paramString, 0) != null) {
          bool = true;
        }
      } catch (PackageManager.NameNotFoundException localNameNotFoundException) {
      }
    }
    return bool;
  }

  /**
   * The first non-null result is cached; later calls ignore the Context they receive.
   */
  public static PackageInfo getPackageInfo(Context paramContext)
  {
    if (sOwnPackageInfo == null)
      synchronized (PackageUtils.class) {
        if (sOwnPackageInfo == null) {
          sOwnPackageInfo = getPackageInfo(paramContext, paramContext.getPackageName());
        }
      }
    return sOwnPackageInfo;
  }
  /**
   * A package that is not found gives null.
   */
  public static PackageInfo getPackageInfo(Context paramContext, String paramString) {
    PackageInfo localPackageInfo = null;
    try {
      localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return localPackageInfo;
  }
  /**
   * Hands out a new Bundle built from the cached one, so callers can add or remove entries without
   * changing the shared cache.
   */
  public static Bundle getApplicationMetaInfo(Context paramContext) {
    if (sOwnAppMetaInfo == null)
      synchronized (PackageUtils.class) {
        if (sOwnAppMetaInfo == null) {
          sOwnAppMetaInfo = getApplicationMetaInfo(paramContext, paramContext.getPackageName());
        }
      }
    if (sOwnAppMetaInfo != null) {
      return new Bundle(sOwnAppMetaInfo);
    }
    return null;
  }
  public static Bundle getApplicationMetaInfo(Context paramContext, String paramString) {
    // Only for the calling package is the Context's ApplicationInfo used; if its metaData is null
    // the code still falls through to the query below. A null name throws NullPointerException
    // here.
    boolean bool = paramString.equals(paramContext.getPackageName());
    ApplicationInfo appInfo = null;
    Bundle localBundle = null;
    if (bool)
      appInfo = paramContext.getApplicationInfo();
    if (appInfo != null)
      localBundle = appInfo.metaData;
    if (localBundle == null) {
      try {
        // Without GET_META_DATA, metaData stays null. Any failure
        // leaves the result null.
        localBundle = paramContext.getPackageManager().getApplicationInfo(paramString, PackageManager.GET_META_DATA).metaData;
      }
      catch (Throwable localThrowable)
      {
      }
    }
    return localBundle;
  }
}
