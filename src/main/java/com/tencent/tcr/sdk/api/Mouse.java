/*
 * Declares the mouse input contract of a cloud session: button press and release, absolute and
 * relative pointer moves, scrolling, and cursor style changes. Both nested enums override
 * toString, so each constant renders as a fixed lowercase text instead of its Java constant name.
 */
package com.tencent.tcr.sdk.api;

import androidx.annotation.NonNull;

/**
 * 云端游戏 鼠标控制接口（云端主机模拟鼠标）
 */
public interface Mouse {

    /**
     * 鼠标按键事件
     * @param keyType 按键类型
     * @param isPressed 按键状态
     */
    void onMouseKey(@NonNull KeyType keyType, boolean isPressed);

    /**
     * 鼠标移动到指定坐标
     * @param x 横坐标
     * @param y 纵坐标
     */
    void onMouseMoveTo(int x, int y);

    /**
     * 鼠标移动
     * @param deltaX x方向偏移量
     * @param deltaY y方向偏移量
     */
    void onMouseDeltaMove(int deltaX, int deltaY);

    /**
     * 鼠标滚动
     * @param deltaX 滚动偏移量
     */
    void onMouseScroll(float deltaX);

    /**
     * 更新鼠标指针样式
     * @param cursorStyle 鼠标样式
     */
    void setMouseCursorStyle(@NonNull CursorStyle cursorStyle);

    /**
    * @brief 鼠标按键类型
    */
    enum KeyType {
        /**
         * toString returns "mouseleft" here, so string concatenation or String.valueOf on LEFT
         * yields that text rather than "LEFT"; every other constant in this enum follows the same
         * pattern with its own fixed text.
         */
        LEFT {
            @NonNull
            @Override
            public String toString() {
                return "mouseleft";
            }
        },
        RIGHT {
            @NonNull
            @Override
            public String toString() {
                return "mouseright";
            }
        },
        MIDDLE {
            @NonNull
            @Override
            public String toString() {
                return "mousemiddle";
            }
        },
        FORWARD {
            @NonNull
            @Override
            public String toString() {
                return "mouseforward";
            }
        },
        BACKWARD {
            @NonNull
            @Override
            public String toString() {
                return "mousebackward";
            }
        }
    }

    /**
    * @brief 鼠标样式
    */
    enum CursorStyle {
        /**
         * NORMAL renders as "standard" and HUGE as "default_huge", so any code comparing strings
         * must use these texts, not the constant names.
         */
        NORMAL {
            @NonNull
            @Override
            public String toString() {
                return "standard";
            }
        },
        HUGE {
            @NonNull
            @Override
            public String toString() {
                return "default_huge";
            }
        }
    }
}
