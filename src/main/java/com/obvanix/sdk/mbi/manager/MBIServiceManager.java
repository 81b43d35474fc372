/*
 * Singleton entry point that the host app starts from an Activity. init first stores the
 * application context, log directory, debug flag, SDK version, callback, and the domain area and
 * platform from common.properties. It then calls onCreate, which runs MBILogManager.init and
 * MBIInit.init. Most state is static and so shared by the whole process, but the callback is an
 * instance field that MBIInit's timer reads through getInstance.
 */
package com.obvanix.sdk.mbi.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SystemUtils;

/**
 * MBI统计服务管理类.
 *
 */
public class MBIServiceManager {

    private static MBILog log = MBILog.getInstance();

    /**
     * Holds the application context rather than the Activity, so keeping it does not hold the
     * Activity in memory.
     */
    private static Context mContext = null;
    private Intent intent;
    private static String mLogDirName = null;
    public static boolean isDebug = false;
    private MBICallBack mMBICallBack;

    /**
     * The nested holder class is initialized on the first getInstance call, and class
     * initialization makes that creation happen once, even across threads.
     */
    private static class SingletonHolder {
        private static MBIServiceManager instance = new MBIServiceManager();
    }

    /**
     * Defaults are kept unless common.properties gives a non-empty value.
     */
    private static String DomainArea = "tw"; // 国家地区
    private static String DomainPlatform = "obvanix"; // 平台

    /**
     * MBIServiceManager实例方法.
     *
     * @return MBIServiceManager
     */
    public static MBIServiceManager getInstance() {
        return SingletonHolder.instance;
    }

    private MBIServiceManager() {

    }

    /**
     * 初始化.
     *
     * @param act           Activity
     * @param logDir        String
     * @param isDebug       boolean
     * @param version       String
     * @param mMBICallBack  MBICallBack
     */
    public void init(Activity act, String logDir, boolean isDebug, String version,
                     MBICallBack mMBICallBack) {
        // setActivity must come first, because onCreate returns early while mContext is null. A
        // null act throws NullPointerException here.
        setActivity(act);
        setLogDirName(logDir);
        setDebug(isDebug);
        setSdkVersion(version);
        // The callback is stored before onCreate starts MBIInit's timer, so the timer can find it
        // on its first tick.
        setMBICallBack(mMBICallBack);
        setDomainArea(act);
        setDomainPlatform(act);
        onCreate();
    }

    /**
     * MBI统计服务的onCreate函数.
     */
    public void onCreate() {

        // onCreate can be called alone; with no context it logs an error and sets nothing up.
        if (mContext == null) {
            log.e("mContext is null");
            return;
        }
        MBILogManager.init();
        MBIInit.init(mContext);
    }

    /**
     * MBI统计服务的onResume函数.
     */
    @Deprecated
    public void onResume() {
        log.d("onResume is Deprecated");

    }

    /**
     * MBI统计服务的onPause函数.
     */
    @Deprecated
    public void onPause() {
        log.d("onPause is Deprecated");
    }

    /**
     * MBI统计服务的onStop函数.
     */
    @Deprecated
    public void onStop() {
        log.d("onStop is Deprecated");
    }

    /**
     * MBI统计服务的onDestroy函数.
     */
    public void onDestroy() {
        // Only the log directory is cleared. Context, callback and MBIInit's isStart stay as they
        // are, so a later init will not rerun MBIInit's startup.
        setLogDirName(null);
        MBILogManager.onDestroy();
    }

    /**
     * 设置当前Activity.
     *
     * @param activity Activity
     */
    public void setActivity(Activity activity) {

        // Uses the application context, which outlives the given Activity.
        mContext = activity.getApplicationContext();
    }

    /**
     * 获取应用上下文.
     *
     * @return Context
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 设置日志保存路径.
     *
     * @param logName String
     */
    public void setLogDirName(String logName) {
        log.d("LogDirName:" + logName);
        mLogDirName = logName;
    }

    /**
     * 获取日志保存地址.
     *
     * @return String
     */
    public static String getLogDirName() {
        return mLogDirName;
    }

    /**
     * 设置是否为debug模式.
     *
     * @param isDebug boolean
     */
    public void setDebug(boolean isDebug) {
        log.d("isDebug:" + isDebug);
        // The parameter hides the static field, so the class name is needed to write the field.
        MBIServiceManager.isDebug = isDebug;
    }

    /**
     * 设置版本号.
     *
     * @param logVersion String
     */
    public void setSdkVersion(String logVersion) {
        log.d("setSdkVersion:" + logVersion);
        // Stores the version globally in MBIConstant, where other SDK code reads it.
        MBIConstant.SDK_VER = logVersion;
    }

    /**
     * 获取帐服领地.
     *
     * @return 领地
     */
    public static String getDomainArea() {
        return MBIServiceManager.DomainArea;
    }

    public void setDomainArea(Activity activity) {
        String area = PropertiesUtil.getString(activity, "common.properties", "PD_DOMAIN_AREA");
        // A null or empty property leaves the current area unchanged; the platform setter below
        // follows the same rule.
        if (area != null && area.length() > 0) {
            MBIServiceManager.DomainArea = area;
        }
    }

    /**
     * 获取帐服平台.
     *
     * @return 平台
     */
    public static String getDomainPlatform() {
        return MBIServiceManager.DomainPlatform;
    }

    public void setDomainPlatform(Activity activity) {
        String platform =
            PropertiesUtil.getString(activity, "common.properties", "DOMAIN_PLATFORM");
        if (platform != null && platform.length() > 0) {
            MBIServiceManager.DomainPlatform = platform;
        }
    }

    /**
     * 设置应用程序上下文.
     *
     * @param context Context
     */
    @Deprecated
    public void setApplicationContext(Context context) {
        log.d("setApplicationContext is Deprecated");
    }

    /**
     * 已废弃.
     *
     * @param isdouble boolean
     */
    @Deprecated
    public void setDoubleUp(boolean isdouble) {
        log.d("setDoubleUp is Deprecated");
    }

    public void setMBICallBack(MBICallBack mMBICallBack) {
        // MBIInit's timer polls this through getMBICallBack and calls onFinished once it is
        // non-null.
        this.mMBICallBack = mMBICallBack;
    }

    public MBICallBack getMBICallBack() {
        return mMBICallBack;
    }


    /**
     * 获取设备ID.
     *
     * @param context Context
     * @return String
     */
    public static String getDeviceId(Context context) {
        // Delegates to SystemUtils, the same source MBIInit logs at startup.
        return SystemUtils.getDeviceId(context);
    }
}
