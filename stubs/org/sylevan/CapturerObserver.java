// Stand-in for WebRTC's capturer observer interface (org.sylevan): where a capturer hands its frames.
package org.sylevan;

public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
