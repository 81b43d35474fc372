/*
 * Lazily created singleton wrapping a SharedPreferences that may still be null. Each method reads
 * the volatile field once into a local, so a single call sees one reference even if binding
 * happens concurrently.
 */
package com.tencent.tcr.sdk.plugin.manager;

import android.content.SharedPreferences;

/**
 * The SDK's settings store, bound to the app's default SharedPreferences by TcrSdkPlugin.init.
 * Until it is bound, reads give the defaults and writes are dropped.
 */
public class PreferenceHolder {
    public volatile SharedPreferences sharedPreferences;

    public static class Holder {
        public static final PreferenceHolder INSTANCE = new PreferenceHolder();
    }

    public static PreferenceHolder getInstance() {
        return Holder.INSTANCE;
    }

    public void put(String key, boolean value) {
        SharedPreferences preferences = sharedPreferences;
        if (preferences != null) {
            // apply writes to disk asynchronously; a read right after it sees the new value in
            // memory, but the disk write may lag behind.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public void put(String key, int value) {
        SharedPreferences preferences = sharedPreferences;
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        SharedPreferences preferences = sharedPreferences;
        return preferences == null ? defValue : preferences.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        SharedPreferences preferences = sharedPreferences;
        // If the key holds a value of another type, getInt throws ClassCastException.
        return preferences == null ? defValue : preferences.getInt(key, defValue);
    }
}
