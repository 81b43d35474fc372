// Stand-in for one object of WebRTC's standard stats (org.sylevan).
package org.sylevan;

import java.util.Map;

public class RTCStats {
    private final double timestampUs;
    private final String type;
    private final String id;
    private final Map<String, Object> members;

    public RTCStats(double timestampUs, String type, String id, Map<String, Object> members) {
        this.timestampUs = timestampUs;
        this.type = type;
        this.id = id;
        this.members = members;
    }

    /**
     * Unlike WebRTC's RTCStats, this stub has no getters for the timestamp or id.
     */
    public String getType() {
        return type;
    }

    public Map<String, Object> getMembers() {
        return members;
    }

    @Override
    public String toString() {
        return "{ timestampUs: " + timestampUs + ", type: " + type + ", id: " + id + ", " + members + " }";
    }
}
