package com.tencent.tcr.sdk.api;

import androidx.annotation.NonNull;

/**
 * Helper for cloud auto-login. Both methods report failure through the callback with an error code
 * and message.
 */
public interface LoginHelper {
    /**
     * 查看当前云端是否支持自动登录
     * @param callback 回调函数，操作失败时，回调错误码和错误信息
     */
    void checkAutoLoginSupport(@NonNull AsyncCallback<Void> callback);

    /**
     * 自动化触发云端应用的登录
     * @param loginType 登录类型
     * @param paramsJson 登录参数的字符串
     * @param callback 回调函数，操作失败时，回调错误码和错误信息
     */
    void startAutoLogin(@NonNull String loginType, @NonNull String paramsJson, @NonNull AsyncCallback<Void> callback);

}
