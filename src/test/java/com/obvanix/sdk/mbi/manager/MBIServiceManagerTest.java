package com.obvanix.sdk.mbi.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.obvanix.sdk.mbi.callback.MBICallBack;
import com.obvanix.sdk.mbi.util.LogUtils;
import com.obvanix.sdk.mbi.util.SPUtils;
import com.obvanix.sdk.mbi.util.SystemUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MBIServiceManagerTest {

    /** RichAlertModule.initCmbi: the callback fires once on the main thread, then the device JSON. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void initFiresCallbackOnMainThreadThenDeviceJson() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator("46001");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        final int[] calls = new int[1];
        final boolean[] onMain = new boolean[1];
        MBIServiceManager.getInstance().init(activity, "NEWMBI", true, "1.0", new MBICallBack() {
            @Override
            public void onFinished() {
                calls[0]++;
                onMain[0] = Looper.myLooper() == Looper.getMainLooper();
            }
        });
        for (int i = 0; i < 250 && calls[0] == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, calls[0]);
        assertTrue(onMain[0]);
        assertTrue(SPUtils.getOpSP(activity).endsWith("\u000346001"));

        JSONObject json = new JSONObject(LogUtils.getUniGameEventContent(activity));
        assertEquals(activity.getPackageName(), json.getString("packageName"));
        assertEquals(SystemUtils.getDeviceId(activity), json.getString("deviceid"));
        assertEquals(36, json.getString("deviceid").length());
        assertEquals("1080*1920", json.getString("resolution"));
        assertEquals(Build.PRODUCT + " " + Build.MODEL, json.getString("device"));
        assertEquals("46001", json.getString("operators"));
        assertEquals(Build.VERSION.RELEASE, json.getString("system"));
        assertEquals(SystemUtils.getRootAhth() ? 1 : 0, json.getInt("isjailbreak"));
        assertEquals("WIFI", json.getString("network"));
    }
}
