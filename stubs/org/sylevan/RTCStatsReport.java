// Stand-in for WebRTC's standard stats report (org.sylevan).
package org.sylevan;

import java.util.Map;

public class RTCStatsReport {
    private final double timestampUs;
    private final Map<String, RTCStats> stats;

    public RTCStatsReport(double timestampUs, Map<String, RTCStats> stats) {
        this.timestampUs = timestampUs;
        this.stats = stats;
    }

    public double getTimestampUs() {
        return timestampUs;
    }

    public Map<String, RTCStats> getStatsMap() {
        return stats;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", stats: " + stats.values() + " }";
    }
}
