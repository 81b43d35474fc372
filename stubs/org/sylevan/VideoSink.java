// Stand-in for WebRTC's video sink interface (org.sylevan).
package org.sylevan;

public interface VideoSink {
    void onFrame(VideoFrame frame);
}
