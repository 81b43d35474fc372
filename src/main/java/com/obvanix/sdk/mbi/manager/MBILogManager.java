/*
 * Sends analytics logs to the upload server. Each print method checks the context and builds its
 * text through LogUtils. It then calls sendHttpLog, which posts the app key, a log type and the
 * text, and only logs the response. init must run before printAdhttpValiduerlog, since it creates
 * the scheduler that method uses. mAccount is the shared account state read by the login, online,
 * gabriel, register and recharge builders. The deprecated print methods only log that they are
 * deprecated.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.ResponseListener;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.entity.MBICharge;
import com.obvanix.sdk.mbi.entity.MBIDuration;
import com.obvanix.sdk.mbi.entity.MBIItem;
import com.obvanix.sdk.mbi.entity.MBIRole;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.network.HttpRequest;
import com.obvanix.sdk.mbi.network.Parameter;
import com.obvanix.sdk.mbi.util.LogUtils;
import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SPUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MBILogManager {
    private static MBILog log = MBILog.getInstance();
    private static ScheduledExecutorService poolsch = null;
    /**
     * Assigned by init only while null, so an account set before init is kept.
     */
    public static MBIAccount mAccount = null;
    @Deprecated
    public static MBIRole mRole = null;
    @Deprecated
    public static MBICharge mCharge = null;
    @Deprecated
    public static MBIDuration mDuration = null;
    @Deprecated
    public static MBIItem mItem = null;
    public static boolean isInit = false;
    /**
     * HTTP type value used for every game event.
     */
    public static final String GAMEVENT_TYPE="gameevent";

    /**
     * 初始化统计.
     */
    public static void init() {
        if (null == mAccount) {
            mAccount = MBIAccount.getInstance();
        }
        // These singletons are fetched again on each init; only mAccount and the scheduler are set
        // once.
        mCharge = MBICharge.getInstance();
        mDuration = MBIDuration.getInstance();
        mItem = MBIItem.getInstance();
        mRole = MBIRole.getInstance();

        // Created once, with one thread, so delayed jobs run one at a time in scheduled order.
        if (null == poolsch) {
            poolsch = Executors.newScheduledThreadPool(1);
        }

        log.d("MBILogManager init finish");
    }

    private static boolean check(Context context) {
        if (context == null) {
            log.e("printLog context is null");
            return false;
        }
        return true;
    }

    /**
     * 输出统计激活日志.
     *
     * @param context Context
     */
    public static void printActiveLog(Context context) {
        if (check(context)) {
            sendHttpLog(context, "active", LogUtils.getActiveContent(context));
        }
    }

    /**
     * 输出统计启动日志.
     *
     * @param context Context
     */
    public static void printStartLog(Context context) {
        if (check(context)) {
            sendHttpLog(context, "start", LogUtils.getStartContent(context));
        }
    }

    /**
     * 统计登录日志.
     *
     * @param context Context
     */
    public static void printLoginLog(Context context) {
        if (check(context)) {
            sendHttpLog(context, "login", LogUtils.getLoginContent(context, mAccount));
        }
    }

    /**
     * 延迟5分钟上报有效用户日志.
     *
     * @param context Context
     */
    public static void printAdhttpValiduerlog(final Context context) {
        MBILog.getInstance().d("Validuerlog");
        // The context is checked now but captured and used five minutes later.
        if (!check(context)) {
            return;
        }
        // The Thread object is only used as a Runnable; the scheduler calls its run on the pool
        // thread and never starts it. If init has not run, poolsch is null and this line throws.
        poolsch.schedule(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MBILog.getInstance().d("Validuerlog start");
                    // The content is built when the task runs, so it reflects state five minutes
                    // after the call.
                    String content = LogUtils.getValiduser(context);

                    sendHttpLog(context, "adhttp", content);
                } catch (Exception e) {
                    // Without this catch, a failure would be held in the unread future and never
                    // logged.
                    log.e(e);
                }
            }
        }), 5, TimeUnit.MINUTES);
    }

    /**
     * 广告上报统计日志.
     *
     * @param context 上下文
     * @param ad_type 广告类型
     */
    public static void printAdHttpAtcivelog(final Context context, String ad_type) {
        if (!check(context)) {
            return;
        }
        sendHttpLog(context, "adhttp", LogUtils.getAdActiveContent(context, ad_type));
    }

    /**
     * 广告上报统计日志(CPS).
     *
     * @param context 上下文
     */
    public static void printAdHttpCPSAtcivelog(final Context context) {
        if (!check(context)) {
            return;
        }
        String cps_pid =
                PropertiesUtil.getString(context, "common.properties", "pd_cps_id");
        // The CPS report is skipped without any log when pd_cps_id is missing or empty.
        if (TextUtils.isEmpty(cps_pid)) {
            return;
        }
        sendHttpLog(context, "adhttp", LogUtils.getAdCPSContent(context));
    }

    /**
     * 广告事件上报.
     *
     * @param context   context
     * @param eventType 上报类型
     * @param eventData 上报内容
     */
    public static void printAdEventLog(Context context, String eventType,
                                       String eventData) {
        // Null event data becomes "" before the context check, so the content builder never gets
        // null data.
        if (eventData == null) {
            eventData = "";
        }
        if (!check(context)) {
            return;
        }
        sendHttpAdEvent(context, eventType, LogUtils.getAdEventContent(context, eventType, eventData));
    }

    /**
     * 广告事件上报.
     *
     * @param context   context
     * @param eventType 上报类型
     * @param content   上报内容
     */
    public static void sendHttpAdEvent(Context context, String eventType,
                                       String content) {
        // The HTTP type is fixed as "adevent"; the event type reaches the server only inside
        // content, which printAdEventLog builds with it.
        sendHttpLog(context, "adevent", content);
    }

    /**
     * 游戏事件事件上报.
     *
     * @param context   context
     * @param eventName 上报类型
     * @param eventData 上报内容
     */
    public static void printGameEventLog(Context context, String eventName,
                                         String eventData) {
        // Same null-to-empty rule as the ad event; eventName is passed through as given.
        if (eventData == null) {
            eventData = "";
        }
        if (!check(context)) {
            return;
        }
        // The second builder argument is always "", and eventName travels only inside the content.
        sendHttpGameEvent(context, eventName, LogUtils.getGameEventContent(context, "", eventName, eventData));
    }

    /**
     * 游戏事件上报.
     *
     * @param context   context
     * @param eventType 上报类型
     * @param content   上报内容
     */
    public static void sendHttpGameEvent(Context context, String eventType,
                                         String content) {
        sendHttpLog(context, GAMEVENT_TYPE, content);
    }

    /**
     * Http上报日志.
     *
     * @param context Context
     */
    public static void sendHttpLog(final Context context, final String logtype, String content) {
        // The full content is written to the debug log before every upload.
        log.d("sendHttpLog Logtype:[" + logtype + "],log:[" + content + "]");

        // The form fields are appkey from common.properties, type and log. The listener only logs
        // the outcome, so callers never learn of a failure and nothing is retried.
        HttpRequest.getInstance(context)
                .setHeaders(new Parameter().add("Charset", "UTF-8").add("connection", "keep-alive"))
                .postRequest(MBIConstant.TARGETURL.getHttpUploadDomain(),
                        new Parameter().add("appkey", PropertiesUtil.getString(context, "common.properties", "app_key")).add("type", logtype)
                                .add("log", content), new ResponseListener() {
                            @Override
                            public void onResponse(Object responseObj, Exception error) {
                                if (error == null) {
                                    log.d("printgamevent request success");
                                } else {
                                    log.d("sendHttpLog request failure;error:" + error.getMessage());
                                }
                            }
                        });
    }

    /**
     * 輸出sdk开始日志.
     *
     * @param context Context
     */
    public static void printSDKStartLog(Context context) {
        if (check(context)) {
            sendHttpLog(context, "sdkstart", LogUtils.getSDKStartContent(context));
        }
    }

    /**
     * 輸出在线用户.
     *
     * @param context Context
     */
    public static void printOnlineLog(Context context) {
        if (check(context)) {
            sendHttpLog(context, "online", LogUtils.getOnlineContent(context, mAccount));
        }
    }

    /**
     * 輸出gabriel日志.
     *
     * @param context Context
     */
    public static void printGabrielLog(Context context) {
        if (check(context)) {
            sendHttpLog(context, "gabriel", LogUtils.getGabrielContent(context, mAccount));
        }
    }

    /**
     * 輸出注册日志.
     *
     * @param context Context
     */
    public static void printRegisterLog(Context context) {
        if (check(context)) {
            // Both lines are built before the first send and sent as two separate "register"
            // requests, header line first.
            String firstLine = LogUtils.getRegisterFirstLine();
            String content = LogUtils.getRegisterContent(context, mAccount);
            sendHttpLog(context, "register", firstLine);
            sendHttpLog(context, "register", content);
        }
    }

    /**
     * 添加檢查注册数据方法.
     */
    public static void printRegisterButLog(Context context) {
        if (check(context)) {
            // Same two-request pattern as registration, under type "registerbut".
            String firstLine = LogUtils.getRegisterButFirstLine();
            String content = LogUtils.getRegisterButContent(context);
            sendHttpLog(context, "registerbut", firstLine);
            sendHttpLog(context, "registerbut", content);
        }
    }

    /**
     * 添加檢查登入数据方法.
     */
    public static void printLoginButLog(Context context) {
        if (check(context)) {
            String firstLine = LogUtils.getLoginButFirstLine();
            String content = LogUtils.getLoginButContent(context);
            sendHttpLog(context, "loginbut", firstLine);
            sendHttpLog(context, "loginbut", content);
        }
    }

    /**
     * 添加檢查充值数据方法.
     */
    public static void printRechargeButLog(Context context) {
        if (check(context)) {
            String firstLine = LogUtils.getRechargeButFirstLine();
            // Unlike the register and login check logs, the recharge content also reads mAccount.
            String content = LogUtils.getRechargeButContent(context, mAccount);
            sendHttpLog(context, "rechargebut", firstLine);
            sendHttpLog(context, "rechargebut", content);
        }
    }

    /**
     * 輸出統計升级日志.
     *
     * @param context   Context
     */
    @Deprecated
    public static void printUpgradeLog(Context context) {
        // Deprecated: sends nothing, only logs. The same holds for the next four methods.
        log.d("printUpgradeLog is Deprecated");
    }

    /**
     * 統計充值日志.
     *
     * @param context  Context
     */
    @Deprecated
    public static void printRechargeLog(Context context) {
        log.d("printRechargeLog is Deprecated");
    }

    /**
     * item使用日志.
     *
     * @param context  Context
     */
    @Deprecated
    public static void printItemUseLog(Context context) {
        log.d("printItemUseLog is Deprecated");
    }

    /**
     * item购买日志.
     *
     * @param context Context
     */
    @Deprecated
    public static void printItemBuyLog(Context context) {
        log.d("printItemBuyLog is Deprecated");
    }

    /**
     * 上线时长.
     *
     * @param context Context
     */
    @Deprecated
    public static void printDurationLog(Context context) {
        log.d("printDurationLog is Deprecated");
    }

    /**
     * 获取运营商信息.
     *
     * @return String
     */
    public static String getOpreatorValueformSp() {
        // Returns "" if reading the preferences throws, for example when MBIServiceManager has no
        // context yet.
        String opreatorValue = "";
        try {
            opreatorValue = SPUtils.getOpSP(MBIServiceManager.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opreatorValue;
    }

    public static void onDestroy() {

    }

}
