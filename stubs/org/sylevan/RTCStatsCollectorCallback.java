// Stand-in for WebRTC's standard stats callback (org.sylevan).
package org.sylevan;

public interface RTCStatsCollectorCallback {
    void onStatsDelivered(RTCStatsReport report);
}
