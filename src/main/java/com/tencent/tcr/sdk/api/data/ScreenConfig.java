/*
 * Mutable holder of the cloud screen's orientation and pixel size; its fields stay public and
 * writable, and toString prints all three.
 */
package com.tencent.tcr.sdk.api.data;

/**
 * 云端屏幕方向与分辨率, 也由 Gson 从服务端消息读出
 */
public class ScreenConfig {
    /**
     * Orientation is kept as the raw string, unchecked.
     */
    public String orientation;
    public int screenWidth;
    public int screenHeight;

    public ScreenConfig(String orientation, int screenWidth, int screenHeight) {
        this.orientation = orientation;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    @Override
    public String toString() {
        return "ScreenConfig{orientation=" + orientation + ", screenWidth=" + screenWidth
                + ", screenHeight=" + screenHeight + '}';
    }
}
