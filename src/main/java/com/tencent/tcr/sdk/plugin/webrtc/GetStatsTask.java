/*
 * Queued task that asks the peer connection for a stats report delivered to an
 * RTCStatsCollectorCallback; hasStopped is checked when it runs, so it is skipped after a stop.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import org.sylevan.RTCStatsCollectorCallback;

public class GetStatsTask implements Runnable {
    public final PeerConnectionClient client;
    public final RTCStatsCollectorCallback callback;

    public GetStatsTask(PeerConnectionClient client, RTCStatsCollectorCallback callback) {
        this.client = client;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!client.hasStopped) {
            client.peerConnection.getStats(callback);
        }
    }
}
