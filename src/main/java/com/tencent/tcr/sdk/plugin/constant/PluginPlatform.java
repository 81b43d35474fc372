package com.tencent.tcr.sdk.plugin.constant;

/**
 * Platform id reported with every metric as "platform": this plug-in, the Android client.
 */
public class PluginPlatform {
    /**
     * Boxed Long; the value 1 is fixed for this client.
     */
    public static final Long VALUE = 1L;
}
