/*
 * Bridges a uni-app page to a cloud-rendering session and to a custom alert dialog. JS calls init
 * first. init brings up the Tcr SDK, creates one session whose observer reports events back to JS,
 * and lays a full-screen render view over the activity. startGame then parses a session-info JSON
 * and starts the session with its server session, which requires init to have succeeded. A float
 * ball and a static config dialog share the module's static session, mute flag, profile state and
 * JS listener, and send mute, bitrate, key and phone-switch actions to the session or to JS as
 * clickType codes.
 */
package uni.dcloud.io.uniplugin_richalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.component.utils.ThreadUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TcrSessionConfig;
import com.tencent.tcr.sdk.api.data.StatsInfo;
import com.tencent.tcr.sdk.api.view.MobileTouchListener;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.manager.MBIServiceManager;
import com.obvanix.sdk.mbi.util.LogUtils;

import floatwindow.PlatformFloatWindowsManger;
import floatwindow.ResourcesUtil;

import io.dcloud.PandoraEntryActivity;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;
import io.dcloud.feature.uniapp.utils.UniLogUtils;
import io.dcloud.feature.uniapp.utils.UniResourceUtils;

import java.util.ArrayList;
import java.util.List;

import uni.dcloud.io.uniplugin_richalert.Info.PhoneInfo;
import uni.dcloud.io.uniplugin_richalert.Info.SessionInfo;

/**
 * Its JS-callable methods come from the uni-app bridge. Most session-related state is static, so
 * every instance of the module shares one session, one render view and one listener.
 */
public  class RichAlertModule extends UniDestroyableModule {
    /**
     * The alert most recently shown by show(); tracking sets it, and the dismiss listener clears
     * it to null.
     */
    RichAlert alert;
    PandoraEntryActivity mActivity;
    public static String TAG = "zlongametest";
    /**
     * Reassigned by initView every time the config dialog is built. CLIENT_STATS events write the
     * round-trip time into whichever dialog was built last; until a dialog exists they only log
     * it.
     */
    public static TextView  spped_tv;
    /**
     * These keys are read from the show() params; title and title colour use keys defined on
     * RichAlert.
     */
    public String CONTENT = "content";
    public String CONTENT_COLOR = "contentColor";
    public String CONTENT_ALIGN = "contentAlign";
    public String POSITION = "position";
    public String BUTTONS = "buttons";
    public String CHECKBOX = "checkBox";
    public String TITLE_ALIGN = "titleAlign";
    /**
     * Opaque black in ARGB, the fallback when a colour string is missing or cannot be parsed.
     */
    public static int defColor = 0xff000000;
    /**
     * home键
     */
    public static final int KEY_HOME = 172;
    /**
     * 后退键
     */
    public static final int KEY_BACK = 158;
    public static final int KEY_MENU = 139;
    /**
     * The shared mute flag: startGame applies it to a new session, the config dialog reads and
     * toggles it, and setMuteState sets it.
     */
    public static boolean isMute = false;


    /**
     * Set by init and invoked once the session reports STATE_INITED, carrying the client session
     * string.
     */
    private UniJSCallback mJSInitCallback;
    /**
     * Starts as an empty SessionInfo so the dialog has an object to read before any game starts;
     * startGame replaces it.
     */
    private static SessionInfo info = new SessionInfo();
    /**
     * Which bitrate radio to check when the dialog opens: 0 auto, 1 normal, 2 high, 3 low.
     * startGame resets it to 0.
     */
    private static int RemoteVideoProfile_state = 0;
    /**
     * 视频渲染视图
     */
    private static TcrRenderView mRenderView;

    /**
     * The JS listener from setListener. Events go to it as a JSON string with clickType "1"
     * (exit), "2" (reboot), "3" (phone chosen, plus instanceId) or "4" (session closed or start
     * failed).
     */
    private static UniJSCallback mJSCallback;
    /**
     * 会话对象
     */
    private static TcrSession mTcrSession;
    /**
     * 初始化SDK结果回调
     */
    private AsyncCallback<Void> mInitSdkCallback = new AsyncCallback<Void>() {
        @Override
        public void onSuccess(Void result) {
            Log.e("test","onSuccess :");
            Toast.makeText(mUniSDKInstance.getContext(),"onSuccess",Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int code, String msg) {
            Log.e("test","onFailure :"+code+" mesg:"+msg);
            Toast.makeText(mUniSDKInstance.getContext(),"onFailure :"+code+" mesg:"+msg,Toast. LENGTH_LONG).show();
        }
    };
    /**
     * Logs the result of each setRemoteVideoProfile request sent from the config dialog's radio
     * group.
     */
    private static AsyncCallback<String> mVideoProfileCallback = new AsyncCallback<String>() {
        @Override
        public void onSuccess(String result) {
            PrintLog(" AsyncCallback onSuccess:"+result);
        }

        @Override
        public void onFailure(int code, String msg) {
            PrintLog(" AsyncCallback onFailure:"+code+"|"+msg);
        }
    };
    /**
     * 实时通信会话事件观察者对象，用于对云端基础服务的事件监听
     */
    private final TcrSession.Observer mSessionEventObserver = new TcrSession.Observer() {
        @Override
        public void onEvent(TcrSession.Event event, Object obj) {
            switch (event) {
                // For this event, obj carries the client session string; it reaches JS only if
                // init stored a callback.
                case STATE_INITED:
                    String client = (String) obj;
                    if (mJSInitCallback != null){
                        Log.e(TAG,"回调JS对应的clientSession:"+client);
                        mJSInitCallback.invoke(client);
                    }
                    break;
                // A closed session reports clickType "4" to JS, the same code startGame sends on a
                // failed start, and then releases the session, the view and the float UI on the UI
                // thread, since the close may come from a network thread.
                case STATE_CLOSED: {
                    showToast("会话关闭", Toast.LENGTH_SHORT);
                    if (mJSCallback != null) {
                        JSONObject objc = new JSONObject();
                        objc.put("clickType", "4");
                        mJSCallback.invoke(objc.toJSONString());
                    }
                    ThreadUtils.runOnUiThread(() -> closeWindow());
                }
                break;
                // Stats can arrive off the UI thread, so the text view is updated inside a posted
                // runnable.
                case CLIENT_STATS:{
                    StatsInfo statsInfo = (StatsInfo) obj;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Long rtt = statsInfo.rtt;
                            PrintLog("获得到网络延迟："+rtt);

                            if (spped_tv != null ){
                                // The colour follows the rtt band: below 200 is green, 200 to 400
                                // is yellow, and anything above is red. For example, an rtt of 250
                                // gives yellow and the text "网速  250ms".
                                if (rtt < 200){
                                    spped_tv.setTextColor(mActivity.getContext().getResources().getColor(ResourcesUtil.getColor("pd_sdk_color_green")));
                                }else if (rtt <=400){
                                    spped_tv.setTextColor(mActivity.getContext().getResources().getColor(ResourcesUtil.getColor("pd_sdk_color_yellow")));
                                }
                                else {
                                    spped_tv.setTextColor(mActivity.getContext().getResources().getColor(ResourcesUtil.getColor("pd_sdk_color_red")));
                                }
                                spped_tv.setText("网速  " + rtt + "ms");

                            }

                        }
                    });
                }
                   break;

                // Reconnecting only shows a toast; JS is not notified.
                case STATE_RECONNECTING: {
                    showToast("重连中...", Toast.LENGTH_LONG);
                }
                break;
                default:
                    break;
            }
        }
    };





    /**
     * Does nothing unless the instance context is an Activity, and in that case the callback is
     * never invoked. Title, content, check box, buttons and position are each applied only when
     * present in params.
     */
    @UniJSMethod(uiThread = true)
    public void show(JSONObject params, UniJSCallback callback) {
        if (mUniSDKInstance.getContext() instanceof Activity) {
            String content = params.getString(CONTENT);
            int contentColor = UniResourceUtils.getColor(params.getString(CONTENT_COLOR), defColor);
            String contentAlign = params.getString(CONTENT_ALIGN);

            String title = params.getString(RichAlert.TITLE);
            int titleColor = UniResourceUtils.getColor(params.getString(RichAlert.TITLE_COLOR), defColor);
            String titleAlign = params.getString(TITLE_ALIGN);

            String position = params.getString(POSITION);


            RichAlert alert = new RichAlert(mUniSDKInstance.getContext());
            JSONArray buttons = params.getJSONArray(BUTTONS);

            JSONObject checkBox = params.getJSONObject(CHECKBOX);

            if (!TextUtils.isEmpty(title)) {
                alert.setTitle(title, titleColor,titleAlign);
            }
            if (!TextUtils.isEmpty(content)) {
                alert.setContent(content, contentColor,contentAlign, callback);
            }
            if (checkBox != null) {
                alert.setCheckBox(checkBox, callback);
            }
            if (buttons != null) {
                alert.setButtons(buttons, callback);
            }
            if (!TextUtils.isEmpty(position)){
                alert.setPosition(position);
            }
            alert.show();
            // Registered after show() so that this module can find and dismiss the alert later.
            tracking(alert, callback);
        }
    }

    /**
     * Keeps the alert for destroy(). Cancelling it with back or an outside touch reports type
     * "backCancel" to the callback. Dismissal clears the field so destroy() never dismisses a
     * dialog that is already gone.
     */
    private void tracking(RichAlert alert, UniJSCallback callback) {
        this.alert = alert;
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                JSONObject params = new JSONObject();
                params.put("type", "backCancel");
                callback.invoke(params);
            }
        });
        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                RichAlertModule.this.alert = null;
            }
        });
    }

    @UniJSMethod(uiThread = true)
    public void dismiss() {
        destroy();
    }

    /**
     * Closes only the alert from show(); the cloud session, render view and config dialog are left
     * alone, and closeWindow handles those.
     */
    @Override
    public void destroy() {
        if (alert != null && alert.isShowing()) {
            UniLogUtils.w("Dismiss the active dialog");
            alert.dismiss();
        }
    }

    /**
     * The callback fires when the MBI manager finishes initialising and carries the same app-info
     * string that getAppInfo returns. Crash reporting is started and the installed-package info is
     * collected right away, without waiting for that finish.
     */
    @UniJSMethod(uiThread = true)
    public void initCmbi(UniJSCallback cmbiInitCallback){
        Log.e("test","初始化cmbi");
        // The context is cast to Activity, so this call needs an Activity-backed instance.
        MBIServiceManager.getInstance().init((Activity) mWXSDKInstance.getContext(), "NEWMBI", true, "1.0", new MBICallBack() {
            @Override
            public void onFinished() {

                String info =  LogUtils.getUniGameEventContent(mWXSDKInstance.getContext());
                cmbiInitCallback.invoke(info);

                Log.e("test","获取到的信息如下:"+info);

            }
        });

        CrashReport.initCrashReport(mWXSDKInstance.getContext().getApplicationContext(),
                "YOUR_BUGLY_APP_ID",
                true);
        Log.e("test","tx init end ");
        // 获取已安装的包信息
        new GetInstalledPackageinfo().getInstalledPackageinfo(mWXSDKInstance.getContext().getApplicationContext());


    }


    /**
     *  初始化sdk，进行sessionCreate 回调当前的唯一sessionID
     * @param jsInitCallback
     */
    @UniJSMethod(uiThread = true)

    public void init(final UniJSCallback jsInitCallback){
        Log.e("test","tx init start ");
        // JS gets the client session later, through STATE_INITED in the observer, not from this
        // method.
        this.mJSInitCallback = jsInitCallback;
        TcrSdk.getInstance().init(mUniSDKInstance.getContext(), null, new AsyncCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.i(TAG, "init SDK success");
                // The observer is attached here, which is the only path by which session events
                // reach the module.
                TcrSessionConfig config = TcrSessionConfig.builder()
                        .observer(mSessionEventObserver)
                        .idleThreshold(30000)
                        .build();

                // Replaces the static session, so a second init gives every instance the new
                // session.
                mTcrSession = TcrSdk.getInstance().createTcrSession(config);
                if (mTcrSession == null) {
                    Log.e(TAG, "mTcrSession = null");
                    showToast("创建TcrSession失败，请查看日志", Toast.LENGTH_SHORT);
                    return;
                }
                // The render view is created on the UI thread, and the touch listener is attached
                // there once the view exists.
                ThreadUtils.runOnUiThread(() -> {
                    initTcrRenderView();
                });


            }

            @Override
            public void onFailure(int code, String msg) {
                String error = "init SDK failed:" + code + " msg:" + msg;
                Log.e(TAG, error);
                showToast(error, Toast.LENGTH_LONG);
            }
        });

        Log.e("test","tx init end ");

    }

    /**
     * 注册监听回调
     * @param jsCallback
     */
    @UniJSMethod(uiThread = true)
    public void setListener(final UniJSCallback jsCallback){
        Log.e("test","tx setListener start ");

        // The field is static, so the last listener registered from any instance receives every
        // event.
        this.mJSCallback = jsCallback;
        Log.e("test","tx setListener end ");


    }

    /**
     * 释放资源
     */
    @UniJSMethod(uiThread = true)
    public void closeWindow(){
        Log.e("test","tx closeWindow start ");

        // Release and teardown share one try block. If release throws, the remaining steps are
        // skipped and the exception is only logged.
        try {
            if (mTcrSession != null) {
                mTcrSession.release();
            }

            if (mRenderView != null) {
                ViewGroup viewGroup = (ViewGroup) mRenderView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(mRenderView);
                }
            }
            if (mAlerDialog != null){
                mAlerDialog.dismiss();
            }

            hideFloatBall();
        }catch (Exception e){
            PrintLog(e.toString());
        }


        Log.e("test","tx closeWindow end ");

    }
    /**
     * 显示悬浮球
     */
    public void showFloatBall(){
        Log.e("test","showFloatBall start ");

        PlatformFloatWindowsManger.showFloatWindow((Activity) mWXSDKInstance.getContext());
        Log.e("test","showFloatBall end ");

    }
    /**
     * 隐藏悬浮球
     */
    public  void hideFloatBall(){
        Log.e("test","hideFloatBall start ");

        PlatformFloatWindowsManger.hideFloatWindow((Activity) mWXSDKInstance.getContext());
        Log.e("test","hideFloatBall end ");

    }



    /**
     * Runs on the UI thread after the session exists. The view is added over the activity's
     * content at full size, and mActivity is set here, which the stats handler later uses to
     * resolve colours.
     */
    private void initTcrRenderView() {
        mRenderView = TcrSdk.getInstance().createTcrRenderView(mUniSDKInstance.getContext(), mTcrSession, TcrRenderView.TcrRenderViewType.SURFACE);
        if (mRenderView == null) {
            Log.e(TAG, "mRenderView = null");
            showToast("创建TcrRenderView失败,请查看日志", Toast.LENGTH_SHORT);
            return;
        }
        mActivity = (PandoraEntryActivity) mWXSDKInstance.getContext();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

         mActivity.addContentView(mRenderView, lp);

        // Forwards touches on the view to the session.
        mRenderView.setOnTouchListener(new MobileTouchListener(mTcrSession));
    }

    /**
     *  获取应用信息
     * @return
     */
    @UniJSMethod(uiThread = false)
    public String getAppInfo(){
        String info = LogUtils.getUniGameEventContent(mWXSDKInstance.getContext());

        Log.e("test","获取到的信息如下:"+info);
        return info;
    }

    /**
     * 开启游戏
     * @param sessionInfo
     */
    @UniJSMethod(uiThread = true)
    public void startGame(String sessionInfo){
        Log.e(TAG,"start Game start here!+["+sessionInfo+"]");
        Gson gson = new Gson();
        // The dialog's bitrate radio starts at auto for each new game.
        RemoteVideoProfile_state = 0;
        info = gson.fromJson(sessionInfo,SessionInfo.class);
        showFloatBall();
        boolean result = mTcrSession.start(info.serverSession);
        // Applies the stored mute choice to the new session whether or not the start succeeded.
        if (isMute == true){
            mTcrSession.setEnableAudioPlaying(false);
        }else {
            mTcrSession.setEnableAudioPlaying(true);
        }
        // A failed start sends clickType "4" to JS, the same code a session close sends, and no
        // success toast follows.
        if (!result) {
            Log.e(TAG, "start session failed");
            showToast("连接失败，请查看日志", Toast.LENGTH_SHORT);
            if (mJSCallback != null){
                JSONObject objc = new JSONObject();
                objc.put("clickType","4");
                mJSCallback.invoke(objc.toJSONString());
            }
            return;
        }

        showToast("连接成功",Toast.LENGTH_SHORT);
    }

    /**
     * 暂停视频流
     */
    @UniJSMethod(uiThread = true)
    public void  pauseStreaming(){
        PrintLog("暂停视频流：");
        if (mTcrSession != null){
            mTcrSession.pauseStreaming();
        }

    }

    /**
     * 继续视频
     */
    @UniJSMethod(uiThread = true)
    public void  resumeStreaming(){
        PrintLog("继续视频流：");

        if (mTcrSession != null){
            mTcrSession.resumeStreaming();
        }
    }

    /**
     * 设置是否播放游戏声音
     */
    @UniJSMethod(uiThread = true)
    public void  setMuteState(Boolean mute){

        if (isMute == false){
            if (mTcrSession != null){
                mTcrSession.setEnableAudioPlaying(!mute);
            }
            isMute = mute;
        }
        PrintLog("设置是否播放声音："+ mute);


    }


    /**
     * Posts to the UI thread so that SDK callbacks on other threads can call it.
     */
    private void showToast(final String text, final int duration) {
        ThreadUtils.runOnUiThread(() -> {
            Toast.makeText(mUniSDKInstance.getContext(), text, duration).show();
        });
    }

    /**
     * Logs at error level under TAG.
     */
    public static void PrintLog(String log){
        Log.e(TAG,log);
    }





    /**
     * Builds a cancelable dialog from the float-ball layout with the transparent style, wires
     * every control through initView, and stores it in mAlerDialog. That is the field closeWindow,
     * closeFloatBall and the key buttons later dismiss.
     */
    public static void  showConfigWindowsDialog(Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ResourcesUtil.getStyle("TransparentDialog"));
        builder.setCancelable(true);
        RelativeLayout mainView = (RelativeLayout) LayoutInflater.from(activity).inflate(ResourcesUtil.getLayout("pd_floatball_dialog_layout"), null);
        builder.setView(mainView);

        initView(mainView,activity);
        mAlerDialog = builder.create();

        mAlerDialog.show();

    }

    public static int mdialog_default_width= 0;
    public static int mdialog_default_heigth = 0;

    /**
     * Every view is looked up by resource name through ResourcesUtil, so the layout must define
     * each of these ids.
     */
    private static void initView(View view, Activity context) {
        TextView deviceName = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_device_name"));
        TextView deviceid = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_device_id"));
        LinearLayout silence_ll= (LinearLayout)view.findViewById(ResourcesUtil.getId("slience_ll"));
        Button slince_bt= (Button) view.findViewById(ResourcesUtil.getId("slience_bt"));
        ImageView  slience_im= (ImageView)  view.findViewById(ResourcesUtil.getId("slience_im"));
        spped_tv = (TextView) view.findViewById(ResourcesUtil.getId("pd_sdk_netspeed_id_name"));
        Button paste_b= (Button) view.findViewById(ResourcesUtil.getId("paste_button"));
        Button refresh_b = (Button)view.findViewById(ResourcesUtil.getId("refrash"));
        Button reboot_b = (Button) view.findViewById(ResourcesUtil.getId("reboot"));
        Button exit_b = (Button) view.findViewById(ResourcesUtil.getId("exit_button"));
        ListView phone_lv = (ListView) view.findViewById(ResourcesUtil.getId("phone_listview"));
        RadioGroup sdk_rg = (RadioGroup) view.findViewById(ResourcesUtil.getId("sdk_rg"));
        RadioButton normal_bit_rb = (RadioButton) view.findViewById(ResourcesUtil.getId("normal_bit_rb"));
        RadioButton high_bit_rb = (RadioButton) view.findViewById(ResourcesUtil.getId("high_bit_rb"));
        RadioButton low_bit_rb = (RadioButton) view.findViewById(ResourcesUtil.getId("low_bit_rb"));
        RadioButton auto_bit_rb = (RadioButton) view.findViewById(ResourcesUtil.getId("auto_bit_rb"));
        Button back_bt= (Button) view.findViewById(ResourcesUtil.getId("back_button"));
        Button home_bt= (Button) view.findViewById(ResourcesUtil.getId("destop_bt"));
        Button menu_bt= (Button) view.findViewById(ResourcesUtil.getId("menu_bt"));

        // Shows the device name and id from the SessionInfo of the last startGame.
        deviceName.setText(info.name);
        deviceid.setText(info.id);

        Button show_other_device = (Button)view.findViewById(ResourcesUtil.getId("show_other_device"));
        // The button label and icon start out matching the current mute flag.
        if (isMute == true){
            slince_bt.setText("已静音");
            slience_im.setBackground(context.getResources().getDrawable(ResourcesUtil.getDrawable("voice_off")));
        }else {
            slince_bt.setText("静音");
            slience_im.setBackground(context.getResources().getDrawable(ResourcesUtil.getDrawable("voice_on")));
        }
        // The button and the icon run the same toggle. Each click flips audio playing, label,
        // icon, toast and isMute together, and does nothing while there is no session.
        slince_bt.setOnClickListener(view1 -> {
            if (mTcrSession != null){
                if (isMute == false) {
                    mTcrSession.setEnableAudioPlaying(false);
                    slince_bt.setText("已静音");
                    Toast.makeText(context, "开启静音", Toast.LENGTH_LONG).show();
                    slience_im.setBackground(context.getResources().getDrawable(ResourcesUtil.getDrawable("voice_off")));
                    isMute = true;
                } else {
                    mTcrSession.setEnableAudioPlaying(true);
                    slince_bt.setText("静音");
                    Toast.makeText(context, "关闭静音", Toast.LENGTH_LONG).show();
                    slience_im.setBackground(context.getResources().getDrawable(ResourcesUtil.getDrawable("voice_on")));
                    isMute = false;
                }
            }

        });

        slience_im.setOnClickListener(view1 -> {
            if (mTcrSession != null){
                if (isMute == false){
                    mTcrSession.setEnableAudioPlaying(false);
                    slince_bt.setText("已静音");
                    Toast.makeText(context,"开启静音", Toast.LENGTH_LONG).show();
                    slience_im.setBackground(context.getResources().getDrawable(ResourcesUtil.getDrawable("voice_off")));

                    isMute = true;
                }else {
                    mTcrSession.setEnableAudioPlaying(true);
                    slince_bt.setText("静音");
                    Toast.makeText(context,"关闭静音", Toast.LENGTH_LONG).show();
                    slience_im.setBackground(context.getResources().getDrawable(ResourcesUtil.getDrawable("voice_on")));
                    isMute = false;
                }
            }


        });



        // Sends the device clipboard text to the session as pasted text, then dismisses the config
        // dialog.
        paste_b.setOnClickListener(view1 -> {
            PrintLog("点击到剪贴板");
            mTcrSession.pasteText(ClipboardHelper.getClipboardText(context));
            Toast.makeText(context,"已粘贴到云手机", Toast.LENGTH_LONG).show();
            closeFloatBall();
        });

        // Reboot and exit only report clickType "2" and "1" to JS; the session is not touched
        // here.
        reboot_b.setOnClickListener(view1 -> {
            PrintLog("点击重启");
            if (mJSCallback != null){
                JSONObject objc = new JSONObject();
                objc.put("clickType","2");
                mJSCallback.invoke(objc.toJSONString());
            }

        });

        exit_b.setOnClickListener(view1 -> {
            PrintLog("点击退出");
            if (mJSCallback != null){
                JSONObject objc = new JSONObject();
                objc.put("clickType","1");
                mJSCallback.invoke(objc.toJSONString());
            }

        });

        // Checked before the change listener is attached, so restoring the saved choice does not
        // send a new profile request.
        switch (RemoteVideoProfile_state){
            case 0:
                auto_bit_rb.setChecked(true);
                break;
            case 1:
                normal_bit_rb.setChecked(true);
                break;
            case 2:
                high_bit_rb.setChecked(true);
                break;
            case 3:
                low_bit_rb.setChecked(true);
                break;
        }

        // Each radio sends its own fixed profile and records its state code. Reopening the dialog
        // then checks the same radio, for example high leads to state 2, which leads back to
        // high_bit_rb.
        sdk_rg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == normal_bit_rb.getId()){
                PrintLog("设置为标清");
                mTcrSession.setRemoteVideoProfile(60, 2000, 3000,mVideoProfileCallback);
                RemoteVideoProfile_state = 1;
            }else if (checkedId == high_bit_rb.getId()){
                PrintLog("设置为高清");
                mTcrSession.setRemoteVideoProfile(60, 3000, 4000,mVideoProfileCallback);
                RemoteVideoProfile_state = 2;
            }else if (checkedId == low_bit_rb.getId()){
                PrintLog("设置为流畅");
                mTcrSession.setRemoteVideoProfile(60, 1000, 2000,mVideoProfileCallback);
                RemoteVideoProfile_state = 3;
            }else if (checkedId == auto_bit_rb.getId()){
                PrintLog("设置为自定义");
                mTcrSession.setRemoteVideoProfile(60, 1000, 3000,mVideoProfileCallback);
                RemoteVideoProfile_state = 0;

            }
        });

        // Sends a key press to the session, then the release 50 ms later on the main looper, and
        // dismisses the dialog after the release.
        back_bt.setOnClickListener(view1 -> {
            if (mTcrSession != null){
                PrintLog("触发云端的回退");
                mTcrSession.getKeyboard().onKeyboard(KEY_BACK, true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run(){
                        mTcrSession.getKeyboard().onKeyboard(KEY_BACK, false);
                        mAlerDialog.dismiss();
                    }
                }, 50);

            }

        });
        // Home and menu follow the same press-and-release pattern but wait 300 ms before the
        // release.
        home_bt.setOnClickListener(view1 -> {
            if (mTcrSession != null){
                PrintLog("触发云端的HOme");
                mTcrSession.getKeyboard().onKeyboard(KEY_HOME, true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run(){
                        mTcrSession.getKeyboard().onKeyboard(KEY_HOME, false);
                        mAlerDialog.dismiss();
                    }
                }, 300);
            }


        });
        menu_bt.setOnClickListener(view1 -> {
            if (mTcrSession != null){
                PrintLog("触发云端的menu");
                mTcrSession.getKeyboard().onKeyboard(KEY_MENU, true);
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run(){
                        mTcrSession.getKeyboard().onKeyboard(KEY_MENU, false);
                        mAlerDialog.dismiss();
                    }
                }, 300);
            }

        });

        // Two parallel lists where index i is the same phone in both. The row the user taps
        // indexes the instance id; tapping the second row sends temp.get(1).instanceId.
        List<String> data = new ArrayList<String>();
        final List<String> instandIdlist = new ArrayList<String>();

        // Without a phone list the ListView gets no adapter and no click handler.
        if (info.phoneList!= null){
            List<PhoneInfo> temp = info.phoneList.toJavaList(PhoneInfo.class);
            for (int i=0;i<temp.size();i++){
                PhoneInfo nowPhoneInfo = temp.get(i);
                data.add(nowPhoneInfo.name);
                instandIdlist.add(nowPhoneInfo.instanceId);

            }



            phone_lv.setAdapter(new ArrayAdapter(context, android.R.layout.simple_list_item_1, data));

            phone_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Any exception, including the one when no JS listener is registered, is only
                    // logged.
                    try {
                        PrintLog("点击获取的名称:"+data.get(position));
                        String instandid = instandIdlist.get(position);

                        JSONObject objc = new JSONObject();
                        objc.put("clickType","3");
                        objc.put("instanceId",instandid);
                        mJSCallback.invoke(objc.toJSONString());

                    }
                    catch (Exception e) {
                        PrintLog(e.toString());
                    }
                }
            });
        }






    };

    /**
     * Static so that static and instance code alike can dismiss the single config dialog.
     */
    public static  AlertDialog mAlerDialog;

    /**
     * Scales dp by the display density and truncates to int; for example, 10 dp at density 2.0
     * gives 20 px.
     */
    public static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());

    }
    public static boolean isLongDialog = false;
    public static boolean isFirstGetWindows = true;
    /**
     * Dismisses only the config dialog; the float window itself stays until hideFloatBall runs.
     */
    public static void closeFloatBall(){

        if(mAlerDialog != null){
            mAlerDialog.dismiss();

        }

    }


}
