// Stand-in for WebRTC's legacy stats callback (org.sylevan).
package org.sylevan;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
