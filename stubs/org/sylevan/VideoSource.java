// Stand-in for WebRTC's video source (org.sylevan): frames captured into it go to its tracks.
package org.sylevan;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoSource {
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();
    private final CapturerObserver capturerObserver = frame -> {
        for (VideoTrack track : tracks) {
            track.deliver(frame);
        }
    };

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
        tracks.clear();
    }
}
