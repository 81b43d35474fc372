/*
 * Handles the JSON reply to a reconnect request and, on success, applies the returned SDP to the
 * peer connection as the remote ANSWER. Nothing happens when checkStateDuringReconnection returns
 * true. A null body, a reply that fails to parse and a nonzero errCode each end the attempt
 * through onReconnectFailure with its own reason string. On success the SDP is first stored in the
 * ServerSession passed to the constructor, then logged in summary form, reported, and applied.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.android.volley.Response;
import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.plugin.bean.ReconnectRespJetson;
import com.tencent.tcr.sdk.plugin.bean.ServerSession;
import com.tencent.tcr.sdk.plugin.manager.MetricsReporter;
import com.tencent.tcr.sdk.plugin.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.utils.SdpUtils;

import org.json.JSONObject;
import org.sylevan.SessionDescription;

public class ReconnectJetsonListener implements Response.Listener<JSONObject> {
    public final TcrSessionImpl tcrSession;
    /**
     * Session object shared with the caller; its sdp field is overwritten with the answer on
     * success.
     */
    public final ServerSession serverSession;

    public ReconnectJetsonListener(TcrSessionImpl tcrSessionImpl, ServerSession serverSession) {
        this.tcrSession = tcrSessionImpl;
        this.serverSession = serverSession;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Everything below runs only when checkStateDuringReconnection returns false.
        if (!this.tcrSession.checkStateDuringReconnection("requestReconnectJetson() onResponse()")) {
            // A null body ends the attempt through onReconnectFailure before any parsing.
            if (response == null) {
                LogUtils.e("TcrSessionImpl", "requestReconnectJetson() onResponse() response=null");
                this.tcrSession.onReconnectFailure("requestReconnectJetson() onResponse() response=null");
                return;
            }
            LogUtils.i("TcrSessionImpl", "requestReconnectJetson() onResponse() response=" + response);
            // A null result from fromJson is treated below as a parse failure.
            ReconnectRespJetson reconnectRespJetson = JsonUtils.fromJson(response.toString(), ReconnectRespJetson.class, true);
            if (reconnectRespJetson == null) {
                LogUtils.e("TcrSessionImpl", "requestReconnectJetson() onResponse() ReconnectRespJetson fromJson fail.");
                this.tcrSession.onReconnectFailure("requestReconnectJetson() onResponse() resp=null");
            } else if (reconnectRespJetson.errCode != 0) {
                LogUtils.w("TcrSessionImpl", "requestReconnectJetson() onResponse() resp.errCode=" + reconnectRespJetson.errCode);
                this.tcrSession.onReconnectFailure("requestReconnectJetson() onResponse() resp.errCode=" + reconnectRespJetson.errCode);
            } else {
                // The answer is stored before it is applied, so serverSession.sdp holds the same
                // SDP the peer connection receives.
                this.serverSession.sdp = reconnectRespJetson.remoteSdp.sdp;
                String sdp = this.serverSession.sdp;
                // The log and metrics line carry the output of SdpUtils.formatForLog rather than
                // the SDP string itself.
                String sdpSummary = SdpUtils.formatForLog(sdp);
                String message = "jetson reconnect set remote answer:" + sdpSummary;
                LogUtils.d("TcrSessionImpl[SDP]", message);
                // The metrics line is reported before setRemoteDescription, so it exists even if
                // applying the answer throws.
                MetricsReporter.EventReporter.INSTANCE.reportLog(message);
                this.tcrSession.peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
            }
        }
    }
}
