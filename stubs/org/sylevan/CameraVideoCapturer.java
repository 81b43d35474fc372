// Stand-in for WebRTC's camera capturer interface (org.sylevan).
package org.sylevan;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
    }
}
