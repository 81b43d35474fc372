package com.tencent.tcr.sdk.plugin.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.tencent.component.utils.LogUtils;

/**
 * One shared Gson. fromJson never throws: null, empty or malformed input gives null.
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";
    public static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * @param logOnError false keeps failures of high-rate messages out of the log
     */
    public static <T> T fromJson(String json, Class<T> c, boolean logOnError) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, c);
        } catch (RuntimeException e) {
            if (logOnError) {
                LogUtils.w(TAG, "fromJson() " + c.getSimpleName() + " e=" + e.getMessage() + " json=" + json);
            }
            return null;
        }
    }

    /**
     * Unlike the String form, null input goes to Gson, which returns null, and failures are always
     * logged.
     */
    public static <T> T fromJson(JsonElement json, Class<T> c) {
        try {
            return gson.fromJson(json, c);
        } catch (RuntimeException e) {
            LogUtils.w(TAG, "fromJson() " + c.getSimpleName() + " e=" + e.getMessage() + " json=" + json);
            return null;
        }
    }
}
