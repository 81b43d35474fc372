/*
 * Reports an async result as either a value or an error code with a message.
 */
package com.tencent.tcr.sdk.api;

/**
 * 异步操作结果回调
 */
public interface AsyncCallback<T> {
    void onSuccess(T result);

    void onFailure(int code, String msg);
}
