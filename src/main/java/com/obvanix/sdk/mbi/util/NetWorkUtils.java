/*
 * Reads carrier, network type and local IPv4 address from the platform. A missing system service,
 * no connection or a failed lookup gives "" rather than null.
 */
package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.log.MBILog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 网络工具类
 */
public class NetWorkUtils {

    private static MBILog log = MBILog.getInstance();

    /**
     * 运营商: MCC+MNC of the SIM, "" when there is none.
     */
    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // With no telephony service the result is "".
        return tm == null ? "" : tm.getSimOperator();
    }

    /**
     * 网络类型: "WIFI", the mobile subtype (e.g. "LTE"), or "" when not connected.
     */
    public static String getNetType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service, or with no active network, the check below returns "".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Uses the subtype name when there is one, else the type name, so a connection that has no
        // subtype still reports something non-empty.
        return TextUtils.isEmpty(info.getSubtypeName()) ? info.getTypeName() : info.getSubtypeName();
    }

    /**
     * 本机IP: the first IPv4 address that is not a loopback one, "" when there is none.
     */
    public static String getLocalIpAddress(Context context) {
        try {
            // Interfaces and their addresses are walked in the order the system lists them; the
            // first match wins, so IPv6 addresses are skipped.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // Enumeration errors are logged and fall through to "".
            log.e(e);
        }
        return "";
    }
}
