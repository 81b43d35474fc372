/*
 * Handles the string reply to a reconnect request and applies the server's SDP as the remote
 * ANSWER. Nothing happens when checkStateDuringReconnection returns true. The reply must be
 * non-empty, parse into ReconnectResp, carry code 0 and hold a serverSession that
 * ServerSession.parse accepts; each failed check ends in onReconnectFailure with its own reason.
 * The full raw reply is logged and reported before parsing, while only a formatted summary of the
 * SDP is reported.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.text.TextUtils;

import com.android.volley.Response;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.plugin.bean.ReconnectResp;
import com.tencent.tcr.sdk.plugin.bean.ServerSession;
import com.tencent.tcr.sdk.plugin.manager.MetricsReporter;
import com.tencent.tcr.sdk.plugin.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.utils.SdpUtils;

import org.sylevan.SessionDescription;

public class ReconnectListener implements Response.Listener<String> {
    public final TcrSessionImpl tcrSession;

    public ReconnectListener(TcrSessionImpl tcrSession) {
        this.tcrSession = tcrSession;
    }

    @Override
    public void onResponse(String response) {
        // Everything below runs only when checkStateDuringReconnection returns false.
        if (!this.tcrSession.checkStateDuringReconnection("requestReconnect() onResponse()")) {
            // TextUtils.isEmpty is true for both null and "", so either ends the attempt here.
            if (TextUtils.isEmpty(response)) {
                LogUtils.e("TcrSessionImpl", "requestReconnect() onResponse() response is empty.");
                this.tcrSession.onReconnectFailure("requestReconnect() response empty.");
                return;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("requestReconnect() onResponse() response=");
            sb.append(response);
            // The whole raw response goes to both the local log and the metrics log channel.
            String message = sb.toString();
            LogUtils.i("TcrSessionImpl", message);
            MetricsReporter reporter = MetricsReporter.EventReporter.INSTANCE;
            reporter.reportLog(message);
            ReconnectResp reconnectResp = JsonUtils.fromJson(response, ReconnectResp.class, true);
            if (reconnectResp == null) {
                LogUtils.w("TcrSessionImpl", "requestReconnect() onResponse() ReconnectResp fromJson fail.");
                this.tcrSession.onReconnectFailure("requestReconnect() resp=null.");
            } else if (reconnectResp.code != 0) {
                LogUtils.w("TcrSessionImpl", "requestReconnect() onResponse() resp.code=" + reconnectResp.code);
                this.tcrSession.onReconnectFailure("requestReconnect() resp.code=" + reconnectResp.code);
            } else {
                // The parsed session is used only for its sdp; nothing here stores it on
                // TcrSessionImpl, unlike the JSON listener, which writes into a shared
                // ServerSession.
                ServerSession session = ServerSession.parse(reconnectResp.serverSession);
                if (session == null) {
                    LogUtils.w("TcrSessionImpl", "requestReconnect() onResponse() serverSession parse fail");
                    this.tcrSession.onReconnectFailure("requestReconnect() serverSessionObj=null");
                    return;
                }
                String sdp = session.sdp;
                String sdpSummary = SdpUtils.formatForLog(sdp);
                // Unlike the raw response above, this summary goes only to the metrics reporter,
                // not to the local log.
                reporter.reportLog("reconnect set remote answer:" + sdpSummary);
                this.tcrSession.peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        }
    }
}
