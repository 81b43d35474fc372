// Stand-in for WebRTC's audio track (org.sylevan); a remote track's volume (0..10) scales its
// playout.
package org.sylevan;

public class AudioTrack extends MediaStreamTrack {
    volatile double volume = 1;

    AudioTrack(String id) {
        super(id, "audio");
    }

    public void setVolume(double volume) {
        // Only stored for deliverAudio; WebRTC's sets the native track's volume.
        this.volume = volume;
    }
}
