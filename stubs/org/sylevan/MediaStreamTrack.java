// Stand-in for WebRTC's media track (org.sylevan).
package org.sylevan;

public class MediaStreamTrack {
    public enum MediaType { MEDIA_TYPE_AUDIO, MEDIA_TYPE_VIDEO }

    private final String id;
    private final String kind;
    volatile boolean enabled = true;

    MediaStreamTrack(String id, String kind) {
        this.id = id;
        this.kind = kind;
    }

    public String id() {
        return id;
    }

    public String kind() {
        return kind;
    }

    /**
     * Always true here; WebRTC returns the native call's result.
     */
    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
