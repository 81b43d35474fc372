/*
 * Static entry points of the plugin: factories for sessions and render views, and a one-time init.
 * init fills the metrics reporter's common parameters, creates the Volley request queue and sets
 * the shared preferences. The class also holds the EGL base whose context video decoding shares.
 * init reads HostEnvironment.appContext, so that must be set first, and getRequestQueue returns
 * null until init has run.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.EGLContext;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.tencent.component.utils.CpuUtils;
import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.component.utils.PropertyUtils;
import com.tencent.monet.api.IMonetNativeExternalLoader;
import com.tencent.monet.api.MonetSDK;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TcrSessionConfig;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.hide.utils.SystemUtil;
import com.tencent.tcr.sdk.plugin.constant.PluginPlatform;
import com.tencent.tcr.sdk.plugin.manager.MetricsReporter;
import com.tencent.tcr.sdk.plugin.manager.PreferenceHolder;

import org.sylevan.EglBase;
import org.sylevan.EglBase14;

public class TcrSdkPlugin {

    private static final String TAG = "TcrSdkPlugin";

    public static final int DEFAULT_MODE = 0;

    /**
     * Created at class load with no shared context; setEGLContext replaces it with a base sharing
     * the caller's context.
     */
    private static EglBase sVideoDecoderEglBase = EglBase.create(null, EglBase.CONFIG_RGBA);

    private static RequestQueue sRequestQueue = null;

    public static TcrRenderView createTcrRenderView(Context context, TcrSession tcrSession,
            TcrRenderView.TcrRenderViewType type) {
        // Wraps the session in a RenderViewImpl of the requested type; nothing else is configured
        // here.
        return new RenderViewImpl(context, type, tcrSession);
    }

    public static TcrSession createTcrSession(TcrSessionConfig sessionConfig, String cryptSoVerifyDir) {
        // The native library loader is installed only when a directory is given, and always before
        // the session is built.
        if (!TextUtils.isEmpty(cryptSoVerifyDir)) {
            setMonetSOLoader(cryptSoVerifyDir);
        }

        return new TcrSessionImpl(sessionConfig, cryptSoVerifyDir);
    }

    private static void setMonetSOLoader(final String cryptSoVerifyDir) {
        LogUtils.d(TAG, "load monet.so");

        MonetSDK.setExternalLibLoader(new IMonetNativeExternalLoader() {
            @Override
            public boolean loadLib(String libNameWithoutExt, String absolutePath) {
                try {
                    // Whatever library name is requested, the file loaded is libmonet.so in the
                    // given directory; failures are logged and reported as false rather than
                    // thrown.
                    System.load(cryptSoVerifyDir + "/libmonet.so");
                    return true;
                } catch (Exception | UnsatisfiedLinkError exception) {
                    LogUtils.e(TAG, "load libmonet.so failed," + exception.getMessage());
                    return false;
                }
            }
        });
    }

    public static void setEGLContext(EGLContext sharedContext) {
        LogUtils.i("TcrSdkPlugin", "setEGLContext");
        // Only later calls to getVideoDecoderEglBaseContext see the new base; contexts already
        // handed out are unchanged.
        sVideoDecoderEglBase = EglBase.createEgl14(sharedContext, EglBase.CONFIG_RGBA);
    }

    private static void configReporterCommonParam() {
        // Every value goes into the reporter's shared commonParams map; calling this again
        // overwrites each key.
        Context context = HostEnvironment.appContext;
        MetricsReporter reporter = MetricsReporter.EventReporter.INSTANCE;
        String pkgName = context.getApplicationInfo().packageName;
        reporter.commonParams.put("pkg_name", pkgName);
        String deviceId = SystemUtil.getDeviceId(context);
        reporter.commonParams.put("device_id", deviceId);
        long memory = SystemUtil.getTotalMemoryGb(context);
        reporter.commonParams.put("memory", memory);
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getSimOperator gives the SIM's MCC+MNC string; an empty or unlisted code leaves operator
        // as UNKNOWN.
        String operatorCode = manager.getSimOperator();
        String operator = "UNKNOWN";
        if (!TextUtils.isEmpty(operatorCode)) {
            switch (operatorCode) {
                case "46000":
                case "46002":
                case "46007":
                    operator = "";
                    break;

                case "46001":
                    operator = "CUCC";
                    break;

                case "46003":
                    operator = "";
                    break;

                default:
                    break;
            }
        }
        reporter.commonParams.put("network_operator", operator);
        // The reported version is this fixed string, not read from the package.
        String sdkVersion = "3.19.0";
        reporter.commonParams.put("version", sdkVersion);
        Long platform = PluginPlatform.VALUE;
        reporter.commonParams.put("platform", platform);
        String buildTime = "";
        reporter.commonParams.put("build_time", buildTime);
        String build_hash = "";
        reporter.commonParams.put("commit_hash", build_hash);
        long cpu_core = CpuUtils.getNumCores();
        reporter.commonParams.put("client_cpu_core", cpu_core);
        String brand = Build.BRAND;
        reporter.commonParams.put("brand", brand);
        String model = Build.MODEL;
        reporter.commonParams.put("model", model);
        // UNABLE means there is no active network; UNKNOWN means an active network that is neither
        // Wi-Fi nor mobile.
        String networkType = "UNABLE";
        NetworkInfo info = NetworkUtils.getActiveNetworkInfo(context);
        if (info != null) {
            networkType = "UNKNOWN";
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                // A mobile network keeps MOBILE only when its subtype matches none of the listed
                // cases.
                networkType = "MOBILE";
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPA:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        networkType = "";
                        break;

                    case TelephonyManager.NETWORK_TYPE_NR:
                        networkType = "";
                        break;

                    default:
                        break;
                }
            }
        }
        reporter.commonParams.put("network_type", networkType);
        // Unlike every other key, client_cpu is put only when the looked-up value is non-empty.
        String client_cpu = PropertyUtils.getQuickly("ro.board.platform", Build.BOARD);
        if (!TextUtils.isEmpty(client_cpu)) {
            reporter.commonParams.put("client_cpu", client_cpu);
        }
    }

    public static void init() {
        LogUtils.d(TAG, "init");
        Context context = HostEnvironment.appContext;
        configReporterCommonParam();
        // Each init call builds a new request queue and overwrites the stored one.
        sRequestQueue = Volley.newRequestQueue(context);
        PreferenceHolder.getInstance().sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static EglBase.Context getVideoDecoderEglBaseContext() {
        return sVideoDecoderEglBase.getEglBaseContext();
    }

    public static EGLContext getEGLContext() {
        EglBase.Context context = getVideoDecoderEglBaseContext();
        if (context == null) {
            LogUtils.w(TAG, "getEGLContext() context=null");
            return null;
        }
        // The cast requires an EGL14-based context, which setEGLContext always creates through
        // createEgl14.
        return ((EglBase14.Context) context).getRawContext();
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
