/*
 * Applies a map of user id to enabled flag to the client's remote audio tracks, finding each
 * user's track entry through a matcher and switching that track on or off; users with no matching
 * track are logged and skipped, and nothing runs once the client has stopped.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.plugin.utils.TrackLookup;

import java.util.Map;

import org.sylevan.AudioTrack;

public class EnableRemoteAudioTask implements Runnable {
    public final PeerConnectionClient client;
    public final Map<String, Boolean> enabledStates;

    public EnableRemoteAudioTask(PeerConnectionClient client, Map<String, Boolean> enabledStates) {
        this.client = client;
        this.enabledStates = enabledStates;
    }

    @Override
    public void run() {
        if (client.hasStopped) {
            LogUtils.w("PeerConnectionClient", "enableRemoteAudioTrackInner() mHasStop");
            return;
        }
        for (Map.Entry<String, Boolean> enableEntry : enabledStates.entrySet()) {
            String userId = enableEntry.getKey();
            // The lookup yields a map entry, so both the track id (its key) and the track itself
            // are at hand for the log line.
            Map.Entry<String, AudioTrack> trackEntry = TrackLookup.findEntry(
                    client.remoteAudioTracks,
                    new UserTrackMatcher(client, userId));
            if (trackEntry == null) {
                LogUtils.w("PeerConnectionClient", "enableRemoteAudioTrackInner() userId=" + userId
                        + " track not found");
                continue;
            }
            // Unboxing here means a null flag in the map throws a NullPointerException.
            boolean enable = enableEntry.getValue();
            trackEntry.getValue().setEnabled(enable);
            LogUtils.i("PeerConnectionClient", "enableRemoteAudioTrackInner() userId=" + userId
                    + " enable=" + enable + " trackId=" + trackEntry.getKey());
        }
    }
}
