/*
 * Parses text into boolean and numeric primitives, returning the caller's default for null or
 * empty text and, for numbers, for text that does not parse.
 */
package com.tencent.component.utils;

import android.text.TextUtils;

public final class PrimitiveUtils {
    private PrimitiveUtils() {
    }

    /**
     * Any non-empty text other than a case-insensitive "true" gives false, not the default:
     * parseBool("yes", true) returns false.
     */
    public static boolean parseBool(String paramString, boolean paramBoolean)
    {
        boolean bool = paramBoolean;
        if (!TextUtils.isEmpty(paramString)) {
            bool = Boolean.parseBoolean(paramString);
        }
        return bool;
    }

    /**
     * Surrounding spaces make Integer.parseInt fail, so " 5" returns the default; values outside
     * the int range also fall back.
     */
    public static int parseInt(String paramString, int paramInt) {
        int i;
        if (TextUtils.isEmpty(paramString))
            return paramInt;
        try {
            // The parameter is overwritten only when parsing succeeds, so inside the catch it
            // still holds the default.
            paramInt = Integer.parseInt(paramString);
            i =  paramInt;
        }
        catch (NumberFormatException localNumberFormatException)
        {
            i = paramInt;
        }
        return i;
    }

    /**
     * Same rules as parseInt, with the long range.
     */
    public static long parseLong(String paramString, long paramLong) {
        long l;
        if (TextUtils.isEmpty(paramString))
            return paramLong;
        try {
            paramLong = Long.parseLong(paramString);
            l = paramLong;
        }
        catch (NumberFormatException localNumberFormatException)
        {
            l = paramLong;
        }
        return l;
    }

    /**
     * Float.parseFloat trims whitespace and accepts forms such as "NaN" or "1e3", so these parse
     * (the latter to 1000.0) instead of falling back.
     */
    public static float parseFloat(String paramString, float paramFloat) {
        float f;
        if (TextUtils.isEmpty(paramString))
            return paramFloat;
        try {
            paramFloat = Float.parseFloat(paramString);
            f = paramFloat;
        }
        catch (NumberFormatException e) {
            f = paramFloat;
        }
        return f;
    }

    public static double parseDouble(String s, double paramDouble) {
        double d2 = paramDouble;
        if (!TextUtils.isEmpty(s)) {
            try {
                double d1 = Double.parseDouble(s);
                d2 = d1;
            } catch (NumberFormatException e) {
                d2 = paramDouble;
            }
        }
        return d2;
    }

}
