/*
 * Runs one-time analytics startup. On the first init it logs the device id and stores an operator
 * description in shared preferences if none is stored yet. It then starts a timer that polls every
 * 100 ms for the callback registered with MBIServiceManager. Once the callback is found,
 * onFinished is posted to the main thread and the timer stops. The isStart flag makes later calls
 * do nothing.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.util.NetWorkUtils;
import com.obvanix.sdk.mbi.util.PropertiesUtil;
import com.obvanix.sdk.mbi.util.SPUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MBIInit {
    private static boolean isStart = false;
    private static MBILog log = MBILog.getInstance();
    private static Timer mMBICallBackTimer = null;
    private static TimerTask mMBICallBackTimerTask = null;

    public static void init(Context context) {
        if (!isStart) {
        	log.d("DeviceId:" + SystemUtils.getDeviceId(context));
            //设置运营商
            setOperator(context);
            // Set only after setOperator returns, so an exception there leaves isStart false and
            // the next init tries again.
            isStart = true;
            getMBICallBackTimer();
        }
    }

    private static void setOperator(Context context) {
        String channelId = PropertiesUtil.getString(context, "common.properties", "cmbi_channel_id");
        String operatorValue;
        String operator_id = NetWorkUtils.getOperator(context);
        String ecid = PropertiesUtil.getString(context, "common.properties", "ecid");

        // TextUtils.isEmpty already covers null; either case stores "0" as the operator.
        if (TextUtils.isEmpty(operator_id) || operator_id == null) {
            operator_id = "0";
        }

        operatorValue = "_" + SystemUtils.getSystemCountry() + (char) 2 + SystemUtils.getGooglePCName(context) + (char) 3 + operator_id;

        // Only for this one channel id, and only when ecid is non-empty, is ecid put in front of
        // the underscore.
        if ("1000000002".equals(channelId)) {
            if (!TextUtils.isEmpty(ecid)) {
                operatorValue = ecid + operatorValue;
            }
        }
        // Written only when nothing is stored, so later launches keep the first value even if the
        // operator changes.
        if(TextUtils.isEmpty(SPUtils.getOpSP(context))){
            log.d(" bi write opreator init: "+ operatorValue);
            SPUtils.setOpSP(context, operatorValue);
        }
    }

    public static void getMBICallBackTimer() {
        mMBICallBackTimer = new Timer();
        mMBICallBackTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // Runs on the timer's thread; onFinished itself is posted to the main looper
                    // so the callback runs on the UI thread.
                    if (MBIServiceManager.getInstance().getMBICallBack()!=null) {
                        new Handler(Looper.getMainLooper())
                            .post(new Runnable() {
                                @Override
                                public void run() {
                                    MBIServiceManager.getInstance().getMBICallBack()
                                        .onFinished();
                                }
                            });
                        // Cancelling from inside the task lets this run finish but stops later
                        // runs, so onFinished is posted once.
                        mMBICallBackTimer.cancel();
                    }
                } catch (Exception e) {
                    // Catching here keeps the timer thread alive, since an uncaught exception
                    // would end the Timer.
                    log.e(e);
                }
            }
        };
        // Starts at once and repeats every 100 ms until a callback appears.
        mMBICallBackTimer.schedule(mMBICallBackTimerTask, 0L,
            100L);
    }

}
