/*
 * Server session description mapped from JSON through Gson field names. parse builds it from a
 * JSON string and returns it only if it passes isValid. parseBase64ServerSession first checks that
 * the input looks like Base64, decodes it, and then hands the text to parse. Accessors choose
 * which server address to use and test the plan name.
 */
package com.tencent.tcr.sdk.plugin.bean;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.data.ScreenConfig;
import com.tencent.tcr.sdk.plugin.utils.CharsetUtils;
import com.tencent.tcr.sdk.plugin.utils.JsonUtils;

import java.util.regex.Pattern;

public class ServerSession {
    private static final String TAG = "ServerSession";
    @SerializedName("type")
    public String type;
    @SerializedName("sdp")
    public String sdp;

    @SerializedName("plat")
    public String platform;

    @SerializedName("plan")
    public String plan;

    @SerializedName("server_ip")
    public String serverIp;
    /**
     * This initial value is kept unless the parsed JSON supplies server_port, as long as the
     * object is built through its no-arg constructor.
     */
    @SerializedName("server_port")
    public String serverPort = "7392";

    @SerializedName("user_ip")
    public String userIp;
    @SerializedName("user_distance_km")
    public String userDistance;

    @SerializedName("source_server_ip")
    public String sourceIp;

    @SerializedName("host_user_id")
    public String hostUserID;

    @SerializedName("app_id")
    public long appId;

    @SerializedName("server_version")
    public String serverVersion;

    @SerializedName("game_id")
    public String gameID;

    @SerializedName("region")
    public String region;
    /**
     * Starts at -1, so a session whose JSON omits code fails isValid.
     */
    @SerializedName("code")
    public int code = -1;

    // 0 允许该用户进行连接
    // 1 不允许该用户进行连接
    @SerializedName("retcode")
    public int codeOnlyForReconnection;
    @SerializedName("message")
    public String message;

    @SerializedName("request_id")
    public String requestID;
    @SerializedName("user_id")
    public String userID;
    @SerializedName("input_seat")
    public int inputSeat;

    @SerializedName("role")
    public String role;

    @SerializedName("instance_type")
    public String instanceType;

    @SerializedName("metric_key")
    public String metricKey;

    @SerializedName("screen_config")
    public ScreenConfig screenConfig;

    @SerializedName("video")
    public VideoResolution videoResolution;

    @SerializedName("sdk_config")
    public SdkConfig sdkConfig;

    @SerializedName("plan_meta")
    public PlanMeta planMeta;

    @SerializedName("game_config")
    public JsonElement gameConfig;

    // retcode
    // 0: success
    // 1: busy
    public static final int SERVER_ANSWER_CODE_OK = 0;
    public static final int SERVER_ANSWER_CODE_BUSY = 1;

    /**
     * Returns null both when the JSON cannot be mapped and when the result fails isValid; both
     * cases are logged.
     */
    public static ServerSession parse(String serverSessionStr) {
        ServerSession serverSession = JsonUtils.fromJson(serverSessionStr, ServerSession.class, true);
        if (serverSession == null) {
            LogUtils.w(TAG, "parse() fromJson fail.");
            return null;
        }
        if (!serverSession.isValid()) {
            LogUtils.e(TAG, "parse() session !valid. session=" + serverSession);
            return null;
        }
        return serverSession;
    }

    /**
     * Valid only when code is 0, retcode is 0 and sdp is non-empty. For example, code 0 with
     * retcode 1 is rejected.
     */
    private boolean isValid() {
        return code == 0 && codeOnlyForReconnection == 0 &&
                !TextUtils.isEmpty(sdp);
    }

    /**
     * Requires the whole string to be standard-alphabet groups of four, optionally ending in one
     * group padded with = or ==. For example, YWJj matches, but YWJ, which is three characters
     * without padding, does not. Whitespace and the URL-safe characters - and _ also fail.
     */
    private static final Pattern LENIENT_BASE64_REGEX_PATTERN =
            Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)?$");

    /**
     * Decodes Base64 encoded server session string to real server session json string.
     *
     * @param serverSession Base64 encoded server session string.
     * @return real server session parsed from the Base64 string. If input string is not a Base64
     *         string then return null.
     */
    public static ServerSession parseBase64ServerSession(String serverSession) {
        // The empty check is needed because the regex alone accepts an empty string.
        if (!TextUtils.isEmpty(serverSession)
                && LENIENT_BASE64_REGEX_PATTERN.matcher(serverSession).matches()) {
            // NO_WRAP decoding, with the bytes read as text in CharsetUtils.CHARSET.
            String serverSessStr = new String(Base64.decode(serverSession, Base64.NO_WRAP),
                    CharsetUtils.CHARSET);
            LogUtils.d(TAG, "serverSession:" + serverSessStr);
            return ServerSession.parse(serverSessStr);
        } else {
            LogUtils.d(TAG, "serverSession not base64 encoded:" + serverSession);
        }
        return null;
    }

    /**
     * Always returns server_ip, even when a different source_server_ip is present.
     */
    public String getOcIp() {
        return serverIp;
    }

    public String getServerIp() {
        if (TextUtils.isEmpty(sourceIp) || TextUtils.equals(sourceIp, serverIp)) {
            return serverIp;
        } else {
            return sourceIp;
        }
    }

    public boolean isTcrJ() {
        // Exact, case-sensitive match on the plan value.
        return TextUtils.equals(this.plan, "MobilePlanJetson");
    }

    @Override
    public String toString() {
        // plan, planMeta and gameConfig are not included in this text.
        return "ServerSession{" +
                "type='" + type + '\'' +
                ", sdp='" + sdp + '\'' +
                ", platform='" + platform + '\'' +
                ", serverIp='" + serverIp + '\'' +
                ", serverPort='" + serverPort + '\'' +
                ", userIp='" + userIp + '\'' +
                ", userDistance='" + userDistance + '\'' +
                ", sourceIp='" + sourceIp + '\'' +
                ", hostUserID='" + hostUserID + '\'' +
                ", appId=" + appId +
                ", serverVersion='" + serverVersion + '\'' +
                ", gameID='" + gameID + '\'' +
                ", region='" + region + '\'' +
                ", code=" + code +
                ", codeOnlyForReconnection=" + codeOnlyForReconnection +
                ", message='" + message + '\'' +
                ", requestID='" + requestID + '\'' +
                ", userID='" + userID + '\'' +
                ", inputSeat=" + inputSeat +
                ", role='" + role + '\'' +
                ", instanceType='" + instanceType + '\'' +
                ", metricKey='" + metricKey + '\'' +
                ", screenConfig=" + screenConfig +
                ", videoResolution=" + videoResolution +
                ", sdkConfig=" + sdkConfig +
                '}';
    }
}
