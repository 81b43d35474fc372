package com.obvanix.sdk.mbi.util;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.log.MBILog;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {

    private static MBILog log = MBILog.getInstance();

    /**
     * Reopens and parses the asset file on every call. Returns null for a missing file, a missing
     * key or an empty value.
     */
    public static String getString(Context context, final String fileName, String key) {
        Properties properties = new Properties();
        try (InputStream inputStream = context.getAssets().open(fileName)) {
            // AssetManager.open throws on a missing file rather than returning null, so that case
            // ends in the catch below.
            if (inputStream == null) {
                log.e(fileName + " is null");
                return null;
            }
            properties.load(inputStream);
            String value = properties.getProperty(key);
            if (TextUtils.isEmpty(value)) {
                log.e(key + " is null");
                return null;
            }
            return value;
        } catch (Exception e) {
            log.e(e);
        }
        return null;
    }

}
