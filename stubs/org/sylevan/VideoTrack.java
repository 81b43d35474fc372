// Stand-in for WebRTC's video track (org.sylevan): hands each frame to its sinks.
package org.sylevan;

import java.util.concurrent.CopyOnWriteArrayList;

public class VideoTrack extends MediaStreamTrack {
    private final CopyOnWriteArrayList<VideoSink> sinks = new CopyOnWriteArrayList<>();

    VideoTrack(String id) {
        super(id, "video");
    }

    /**
     * A null sink is accepted and stored here, whereas WebRTC's addSink throws
     * IllegalArgumentException for null.
     */
    public void addSink(VideoSink sink) {
        sinks.addIfAbsent(sink);
    }

    public void removeSink(VideoSink sink) {
        sinks.remove(sink);
    }

    void deliver(VideoFrame frame) {
        if (enabled) {
            for (VideoSink sink : sinks) {
                sink.onFrame(frame);
            }
        }
    }
}
