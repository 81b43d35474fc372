package com.tencent.tcr.sdk.plugin.webrtc;

/**
 * Queues both stats requests on the client's executor, observer-based first, each using the same
 * metrics holder.
 */
public class StatsDispatchTask implements Runnable {
    public final MetricsHolder state;
    public final PeerConnectionClient client;

    public StatsDispatchTask(MetricsHolder state, PeerConnectionClient client) {
        this.state = state;
        this.client = client;
    }

    @Override
    public void run() {
        // Each task checks hasStopped only when it runs, so a stop queued between them still skips
        // the second.
        PeerConnectionClient.EXECUTOR.execute(new GetStatsObserverTask(client, state));
        PeerConnectionClient.EXECUTOR.execute(new GetStatsTask(client, state));
    }
}
