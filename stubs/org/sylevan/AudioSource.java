// Stand-in for WebRTC's audio source (org.sylevan): the capture source behind a local audio track.
package org.sylevan;

public class AudioSource {
    public final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }

    /**
     * Frees nothing here; WebRTC's releases the native source.
     */
    public void dispose() {
    }
}
