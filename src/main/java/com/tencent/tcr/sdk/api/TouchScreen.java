package com.tencent.tcr.sdk.api;

/**
 * 触控操作句柄
 */
public interface TouchScreen {
    /**
     * 发送一个触控点到云端
     *
     * @param eventType 0 按下, 1 移动, 2 抬起
     * @param width 云端画面宽
     * @param height 云端画面高
     */
    void touch(float x, float y, int eventType, int fingerId, int width, int height, long timestamp);
}
