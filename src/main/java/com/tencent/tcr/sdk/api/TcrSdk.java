/*
 * Runs the SDK's one-time startup, then forwards session, view and EGL calls by reflection to a
 * plugin class looked up by name. init moves mState from INIT through INITING to INITED, sets the
 * host context, configures file logging on a dedicated writer thread, and checks that the plugin
 * class is on the classpath. On failure the state drops back to INIT so init can be retried, and
 * both create methods return null until the state is INITED. One instance per process is held by
 * Holder.
 */
package com.tencent.tcr.sdk.api;

import android.content.Context;
import android.opengl.EGLContext;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.PropertyUtils;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.hide.LogFileWriter;
import com.tencent.tcr.sdk.hide.LogPlaceholder;
import com.tencent.tcr.sdk.hide.LogSettings;
import com.tencent.tcr.sdk.hide.TcrLogProxy;
import com.tencent.tcr.sdk.hide.utils.ReflectUtils;
import com.tencent.tcr.sdk.hide.utils.SystemUtil;

public class TcrSdk {
    private static final String TAG = "TcrSdk";

    /* status of module */
    public enum State {
        INIT, //just new instance
        INITING, //sdk begin init
        INITED //init finished
    }

    /**
     * volatile because createTcrRenderView and createTcrSession read it without holding the lock
     * that init takes.
     */
    private volatile State mState = State.INIT;

    private final TcrLogProxy mLogProxyImpl = new TcrLogProxy();

    private static final String CLS_TCR_SDK_PLUGIN = "com.tencent.tcr.sdk.plugin.impl.TcrSdkPlugin";

    private ClassLoader mDexClassLoader;

    private LogPlaceholder mPlugin;

    /**
     * Synchronized, so concurrent callers wait their turn; a call after success reports success
     * again without redoing any work, and a failed attempt leaves INIT so the next call starts
     * over.
     */
    public synchronized void init(Context context, @Nullable String pluginUrl, @NonNull AsyncCallback<Void> callback){
        if(mState == State.INITED){
            LogUtils.w(TAG, "TcrSdk already init");
            callback.onSuccess(null);
            return;
        }
        if(mState == State.INITING){
            String errMsg = "sdk is initializing";
            LogUtils.w(TAG,  errMsg);
            callback.onFailure(103006, errMsg);
            return;
        }

        mState = State.INITING;

        // The first non-null context wins; a later call never replaces an application context that
        // is already stored.
        if(HostEnvironment.appContext == null && context != null){
            HostEnvironment.appContext = context.getApplicationContext();
            HostEnvironment.context = HostEnvironment.appContext;
        }

        // File logging is on only when the system property equals exactly "true"; any other value,
        // or an absent property, leaves it off.
        mLogProxyImpl.fileLoggingEnabled = "true".equals(PropertyUtils.getQuickly("log.tag.tcr.enable-log", null));
        mLogProxyImpl.minLevel = LogSettings.getLogLevel();

        // Log files are tagged per process, so a process with pid 4321 writes under the prefix
        // "3.19.0_4321".
        String logFilePrefix = "3.19.0_" + Process.myPid();
        LogFileWriter logFileWriter = LogFileWriter.LogFileWriterHolder.INSTANCE;
        logFileWriter.context = HostEnvironment.appContext.getApplicationContext();
        logFileWriter.dirName = "tcrlogs";
        logFileWriter.fileTag = logFilePrefix;
        logFileWriter.tag = "tcr.log-level";
        // 日志文件在独立线程中写入
        if (logFileWriter.handler == null) {
            HandlerThread logThread = new HandlerThread("LogWriter-Thread");
            logThread.start();
            logFileWriter.handler = new Handler(logThread.getLooper());
        }

        LogUtils.setProxy(mLogProxyImpl);

        String logMsg = "version=3.19.0, plugin=, time=20240326_1638, git=4ce014c20, level=4"
                + ", pkg=" + context.getApplicationContext().getApplicationInfo().packageName
                + ", deviceId=" + SystemUtil.getDeviceId(context)
                + ", board=" + PropertyUtils.getQuickly("ro.board.platform", Build.BOARD)
                + ", brand=" + Build.BRAND
                + ", model=" + Build.MODEL
                + ", memInGb=" + SystemUtil.getTotalMemoryGb(context);
        LogUtils.i(TAG, logMsg);

        // With no plugin URL, the plugin class must already be on the classpath. It is then used
        // with this class's own loader. Loading a plugin from a URL is not supported.
        if(TextUtils.isEmpty(pluginUrl)){
            Class cls = null;
            try{
                cls = Class.forName(CLS_TCR_SDK_PLUGIN);
            }catch (ClassNotFoundException e){
                LogUtils.e(TAG, "init() TcrSdkPlugin ClassNotFound");
            }

            if(cls == null){
                initFailed(callback, 103001, null);
                return;
            }
            // The loader must be set before initSuccess runs, because initSuccess passes it to the
            // reflective plugin init call.
            mDexClassLoader = getClass().getClassLoader();
            initSuccess(callback);
        }else{
            initFailed(callback, 103001, "plugin url not supported");
        }
    }

    public void setLogger(TcrLogger logger) {
        mLogProxyImpl.logger = logger;
    }

    /**
     * 获得 TcrSdk 单例
     */
    public static TcrSdk getInstance(){
        return Holder.INSTANCE;
    }

    public static String getPluginUrl(){
        String envUrl = "";
        if(TextUtils.isEmpty(envUrl)){
            return null;
        }else{
            return "https://sdk.example/plugins/";
        }
    }

    /** private constructor for singleton */
    private TcrSdk(){}

    /**
     * The callback fires before mState resets, so code running inside onFailure still sees
     * INITING.
     */
    private void initFailed(@NonNull AsyncCallback<Void> callback, int errCode, String errMsg){
        callback.onFailure(errCode, errMsg);
        mState = State.INIT;
    }

    private void initSuccess(@NonNull AsyncCallback<Void> callback){
        LogUtils.d(TAG, "init success.");
        ReflectUtils.invokeMethod(CLS_TCR_SDK_PLUGIN,
                "init",
                null,
                null,
                null, 1,
                mDexClassLoader);
        // INITED is set only after the plugin's init has been invoked, so the create methods pass
        // their state check only once the plugin has been initialized.
        mState = State.INITED;
        if(callback != null){
            callback.onSuccess(null);
        }
    }

    /**
     * 创建一个云渲染视图
     */
    @Nullable
    public TcrRenderView createTcrRenderView(Context context, @NonNull TcrSession session, @NonNull TcrRenderView.TcrRenderViewType type){
        // Returns null with a warning when called before init completes or after a failed init.
        if(mState != State.INITED){
            LogUtils.w(TAG, "createTcrRenderView() failed, TcrSdk is not initialized,mState=+ " + mState);
            return null;
        }

        return (TcrRenderView) ReflectUtils.invokeMethod(CLS_TCR_SDK_PLUGIN,
                "createTcrRenderView",
                new Class[]{Context.class, TcrSession.class, TcrRenderView.TcrRenderViewType.class},
                null,
                new Object[]{context, session, type}, 1,
                mDexClassLoader);
    }

    /**
     * 创建一个云渲染 session
     */
    public TcrSession createTcrSession(TcrSessionConfig config){
        if(mState != State.INITED){
            LogUtils.w(TAG, "createTcrSession() failed, TcrSdk is not initialized, mState= " + mState);
            return null;
        }

        return (TcrSession) ReflectUtils.invokeMethod(CLS_TCR_SDK_PLUGIN,
                "createTcrSession",
                null,
                new Object[]{config, ""}, 1,
                mDexClassLoader);
    }

    /**
     * 获取EGLContext
     */
    public EGLContext getEGLContext() {
        // Forwards to the plugin without checking mState, unlike the two create methods.
        return (EGLContext) ReflectUtils.invokeMethod(CLS_TCR_SDK_PLUGIN,
                "getEGLContext",
                null,
                null, 1,
                mDexClassLoader);
    }

    /**
     * 设置EGLContext
     */
    public void setEGLContext(EGLContext eglContext) {
        // A null context is rejected with a warning and is never forwarded to the plugin.
        if (eglContext == null) {
            LogUtils.w(TAG, "setEGLContext() failed, eglContext should not be null");
            return;
        }
        ReflectUtils.invokeMethod(CLS_TCR_SDK_PLUGIN,
                "setEGLContext",
                null,
                new Object[]{eglContext}, 1,
                mDexClassLoader);

    }

    /**
     * 单例初始化持有者
     */
    public static final class Holder{
        /**
         * Created the first time getInstance touches Holder; class initialization runs this once,
         * giving a single instance per class loader.
         */
        private static final TcrSdk INSTANCE = new TcrSdk();

        private Holder(){}
    }
}
