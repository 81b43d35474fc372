package com.tencent.tcr.sdk.hide;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.component.utils.PropertyUtils;

import java.util.regex.Matcher;

/**
 * The host app's application context, kept by TcrSdk.init; appContext and context hold the same
 * value.
 */
public class HostEnvironment {
    public static Context appContext;
    public static Context context;

    /**
     * The property log.tag.tcr.host (e.g. http://127.0.0.1:1234), when set, replaces the scheme and
     * host of a placeholder URL; path and query are kept.
     */
    public static String url(String placeholderUrl) {
        String host = PropertyUtils.getQuickly("log.tag.tcr.host", "");
        // An empty or unset property leaves the URL unchanged.
        if (TextUtils.isEmpty(host)) {
            return placeholderUrl;
        }
        return placeholderUrl.replaceFirst("^[^:/?#]+://[^/?#]*", Matcher.quoteReplacement(host));
    }
}
