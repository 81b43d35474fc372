/*
 * Queued task that asks the peer connection for stats through a StatsObserver, with null as the
 * second argument, and does nothing once the client has stopped.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import org.sylevan.StatsObserver;

public class GetStatsObserverTask implements Runnable {
    public final PeerConnectionClient client;
    public final StatsObserver observer;

    public GetStatsObserverTask(PeerConnectionClient client, StatsObserver observer) {
        this.client = client;
        this.observer = observer;
    }

    @Override
    public void run() {
        if (!client.hasStopped) {
            client.peerConnection.getStats(observer, null);
        }
    }
}
