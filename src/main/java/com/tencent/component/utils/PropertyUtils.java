package com.tencent.component.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reads Android system properties through a cached reflective SystemProperties.get.
 */
public final class PropertyUtils {
    /**
     * Not synchronized: concurrent first calls may each look the method up and store an equivalent
     * Method.
     */
    private static Method sGet;

    private PropertyUtils() {}

    /**
     * Returns the property, or defaultValue when it is unset, empty or cannot be read.
     */
    public static String getQuickly(String key, String defaultValue) {
        try {
            if (sGet == null) {
                // If the lookup fails, sGet stays null, the default is returned and the lookup is
                // tried again next time.
                sGet = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            }
            String value = (String) sGet.invoke(null, key);
            return TextUtils.isEmpty(value) ? defaultValue : value;
        } catch (Throwable e) {
            return defaultValue;
        }
    }
}
