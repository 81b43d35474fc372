package com.tencent.tcr.sdk.api;

import androidx.annotation.NonNull;

/**
 * 云端游戏 键盘控制接口（云端主机模拟键盘）
 */
public interface Keyboard {

    /**
     * 监听键盘事件， 在云端虚拟一个键盘，具有控制键盘的能力。
     */
    void onKeyboard(int keyCode, boolean isPressed);

    /**
     * 监听键盘事件， 在云端虚拟一个键盘，具有控制键盘的能力。
     * @param keyCode 键值
     * @param isPressed 按键按下或者抬起
     * @param isCapsLock 是否需要校验云端大小写状态
     */
    void onKeyboard(int keyCode, boolean isPressed, boolean isCapsLock);

    /**
     * 重置键盘状态机。 常规使用不用调用。
     */
    void resetKeyboard();

    /**
     * 重置键盘大写状态机。 常规使用不用调用。
     */
    void resetKeyboardCapsLock();

    /**
     * 检查键盘大小写状态
     * @param callback 回调结果
     */
    void checkKeyboardCapsLock(@NonNull AsyncCallback<String> callback);
}
