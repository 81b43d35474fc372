package com.tencent.tcr.sdk.plugin.constant;

/**
 * Kind of cloud instance: a PC desktop or an Android device.
 */
public enum PlatformType {
    /**
     * Two kinds only; a switch over them has no other case.
     */
    PC,
    ANDROID
}
