package com.tencent.tcr.sdk.api;

import androidx.annotation.NonNull;

/**
 * 云端游戏 手柄控制接口（云端主机模拟手柄）
 */
public interface Gamepad {

    /**
     * 可连接虚拟手柄
     */
    void connectGamepad();

    /**
     * 断开连接虚拟手柄
     */
    void disconnectGamepad();

    /**
     * 按键输入
     * @param gamepadKey 手柄按键
     * @param isPressed 按键状态
     */
    void onGamepadKey(int gamepadKey, boolean isPressed);

    /**
     * 手柄摇杆控制
     * @param axisId 摇杆
     * @param xValue 横向值
     * @param yValue 纵向值
     */
    void onGamepadStick(KeyType axisId, int xValue,
                    int yValue);

    /**
     * 扳机键输入
     * @param axisId 扳机键
     * @param value 扳机值
     */
    void onGamepadTrigger(KeyType axisId, int value,
                          boolean useBluetooth);

    /**
     * @brief 扳机和摇杆定义
     */
    enum KeyType {
        /**
         * toString returns a fixed lowercase name, not the constant name: LS gives axisleft and RS
         * gives axisright. Any caller that sends or compares toString depends on these exact
         * strings.
         */
        LS {
            @NonNull
            @Override
            public String toString() {
                return "axisleft";
            }
        },
        RS {
            @NonNull
            @Override
            public String toString() {
                return "axisright";
            }
        },
        LT {
            @NonNull
            @Override
            public String toString() {
                return "lt";
            }
        },
        RT {
            @NonNull
            @Override
            public String toString() {
                return "rt";
            }
        }
    }
}
