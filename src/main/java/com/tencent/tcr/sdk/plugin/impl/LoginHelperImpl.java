/*
 * Implements LoginHelper with no working login: both methods log and then fail their callback with
 * code 0. The constructor stores the manager and parses a non-empty config string into a local
 * LoginConfig.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.LoginHelper;
import com.tencent.tcr.sdk.plugin.utils.JsonUtils;

public class LoginHelperImpl implements LoginHelper {

    private static final String TAG = "LoginHelperImpl";

    public final DataChannelMgr manager;

    public static class LoginConfig {

    }

    public LoginHelperImpl(String gameConfigStr, DataChannelMgr manager) {
        LogUtils.d(TAG, "LoginHelper() gameConfigStr:" + gameConfigStr);
        this.manager = manager;
        LoginConfig loginConfig = null;
        if (!TextUtils.isEmpty(gameConfigStr)) {
            loginConfig = JsonUtils.gson.fromJson(gameConfigStr, LoginConfig.class);
        }
    }

    @Override
    public void checkAutoLoginSupport(AsyncCallback<Void> callback) {
        LogUtils.w(TAG, "checkAutoLoginSupport() mLoginConfig=null");
        // The callback must be non-null; it always fails here, with code 0 and an empty message.
        callback.onFailure(0, "");
    }

    @Override
    public void startAutoLogin(String openId, String token, final AsyncCallback<Void> callback) {
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(token)) {
            LogUtils.e(TAG, "startAutoLogin() acc or pwd is empty!");
        } else {
            LogUtils.w(TAG, "startAutoLogin() config=null");
        }
        // Fails whether or not the credentials are empty; only the log line differs, and the
        // message here is null rather than empty.
        callback.onFailure(0, null);
    }
}
