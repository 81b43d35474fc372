/*
 * Forwards each WebRTC log message to LogUtils under WebRTC's own tag. Verbose, info and warning
 * map to v, i and w.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;

import org.sylevan.Loggable;
import org.sylevan.Logging;

/**
 * Passes WebRTC's own log lines to LogUtils at the matching level.
 */
public class WebrtcLoggerImpl implements Loggable {

    @Override
    public void onLogMessage(String message, Logging.Severity severity, String tag) {
        switch (severity) {
            case LS_VERBOSE:
                LogUtils.v(tag, message);
                break;
            case LS_INFO:
                LogUtils.i(tag, message);
                break;
            case LS_WARNING:
                LogUtils.w(tag, message);
                break;
            // Every severity not matched above, errors included, is logged at error level.
            default:
                LogUtils.e(tag, message);
                break;
        }
    }
}
