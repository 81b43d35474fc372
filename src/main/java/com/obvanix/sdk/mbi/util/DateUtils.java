package com.obvanix.sdk.mbi.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类
 */
public class DateUtils {

    /**
     * Formats the date with a SimpleDateFormat pattern; a bad pattern gives "".
     */
    public static String formatDate(Date date, String pattern) {
        try {
            // A new formatter on each call keeps this usable from several threads, since
            // SimpleDateFormat is not thread-safe.
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        } catch (Exception e) {
            return "";
        }
    }
}
