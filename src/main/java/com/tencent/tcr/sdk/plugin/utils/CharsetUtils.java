package com.tencent.tcr.sdk.plugin.utils;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The charset of every text the plugin sends or receives.
 */
public class CharsetUtils {
    /**
     * UTF-8 is always present on the platform, so no lookup can fail.
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
