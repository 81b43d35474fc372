/*
 * Attempts one session reconnect when the session is pending reconnection, the app is in the
 * foreground and the network is up. It claims the attempt by moving the state to RECONNECTING
 * under stateLock. It then replaces the peer connection: the old client is stopped on the WebRTC
 * executor and metrics are stopped. A new client is created and rewired to the video sink holder,
 * the local tracks and the data channels.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.NetworkUtils;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.plugin.manager.ActivityMonitor;
import com.tencent.tcr.sdk.plugin.webrtc.LocalAudioTrackUpdater;
import com.tencent.tcr.sdk.plugin.webrtc.LocalVideoTrackUpdater;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;
import com.tencent.tcr.sdk.plugin.webrtc.PeerConnectionClient;
import com.tencent.tcr.sdk.plugin.webrtc.StopInnerTask;

import java.util.concurrent.Executor;

public class ReconnectTask implements Runnable {
    public final TcrSessionImpl session;

    public ReconnectTask(TcrSessionImpl session) {
        this.session = session;
    }

    @Override
    public void run() {
        // An unlocked pre-check; the state is tested again under stateLock because it can change
        // before the lock is taken.
        if (session.state != TcrSessionImpl.SessionState.PENDING_RECONNECT) {
            return;
        }
        // Queried outside the lock; only its result is used inside.
        boolean networkConnected = NetworkUtils.isNetworkConnected(HostEnvironment.context);
        boolean canReconnect = false;
        synchronized (session.stateLock) {
            if (session.state == TcrSessionImpl.SessionState.PENDING_RECONNECT
                    && ActivityMonitor.InstanceHolder.INSTANCE.foreground && networkConnected) {
                canReconnect = true;
            }
            if (!canReconnect) {
                LogUtils.d("TcrSessionImpl", "checkReconnect() !condition");
                return;
            }
            // Because RECONNECTING is set inside the lock, a second run that reaches the check
            // sees the changed state and returns, so only one rebuild starts.
            session.state = TcrSessionImpl.SessionState.RECONNECTING;
        }
        LogUtils.i("TcrSessionImpl", "checkReconnect() mState=PENDING_RECONNECT change to RECONNECTING");
        Executor executor = PeerConnectionClient.EXECUTOR;
        executor.execute(new StopInnerTask(session.peerConnectionClient));
        MetricsHolder.getInstance().stop();
        session.peerConnectionClient = session.createPeerConnectionClient(session);
        // 视频回调通过holder转发
        session.peerConnectionClient.setRemoteVideoSink(session.videoSinkHolder);
        // Re-applies the session's stored local video and audio flags to the new client, queued
        // after the stop of the old one.
        executor.execute(new LocalVideoTrackUpdater(session.peerConnectionClient, session.localVideoEnabled, true));
        executor.execute(new LocalAudioTrackUpdater(session.peerConnectionClient, session.localAudioEnabled, true));
        DataChannelMgr dataChannelManager = session.dataChannelManager;
        // The manager must point at the new client before its channels are recreated; each stored
        // custom channel is recreated by its label, with the same object as handler.
        dataChannelManager.rtcManager = session.peerConnectionClient;
        dataChannelManager.initChannels();
        for (CustomDataChannelImpl channel : dataChannelManager.channels.values()) {
            LogUtils.i("DataChannelMgr", "createCustomDataChannels() port=" + channel.port);
            dataChannelManager.rtcManager.createDataChannel(channel.label, channel);
        }
    }
}
