/*
 * Receives SDK log lines by level, each with a tag and a message.
 */
package com.tencent.tcr.sdk.api;

/**
 * 接收 SDK 日志的自定义日志接口
 */
public interface TcrLogger {
    void v(String tag, String msg);

    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
