// Stand-in for WebRTC's audio playout (org.sylevan.audio): an android.media.AudioTrack (48 kHz,
// stereo, 16-bit) that the remote PCM is written to. The project reaches the audioTrack field by
// reflection to put a proxy in its place, so every write reads the field afresh.
package org.sylevan.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class WebRtcAudioTrack {
    static final int SAMPLE_RATE = 48000;

    private final JavaAudioDeviceModule.AudioTrackStateCallback stateCallback;
    private volatile AudioTrack audioTrack;

    WebRtcAudioTrack(JavaAudioDeviceModule.AudioTrackStateCallback stateCallback) {
        this.stateCallback = stateCallback;
    }

    /** The state callbacks run outside this object's lock, which the project's own locks may wrap. */
    void start() {
        synchronized (this) {
            if (audioTrack != null) {
                return;
            }
            int channels = AudioFormat.CHANNEL_OUT_STEREO;
            int encoding = AudioFormat.ENCODING_PCM_16BIT;
            // Rate, channels and buffer size are fixed; WebRTC takes rate and channels from its
            // settings.
            audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, SAMPLE_RATE, channels, encoding,
                    AudioTrack.getMinBufferSize(SAMPLE_RATE, channels, encoding), AudioTrack.MODE_STREAM);
            audioTrack.play();
        }
        if (stateCallback != null) {
            stateCallback.onWebRtcAudioTrackStart();
        }
    }

    void write(byte[] pcm) {
        AudioTrack track = audioTrack;
        if (track != null) {
            track.write(pcm, 0, pcm.length);
        }
    }

    void stop() {
        AudioTrack track;
        synchronized (this) {
            track = audioTrack;
            audioTrack = null;
        }
        if (track == null) {
            return;
        }
        track.stop();
        track.release();
        if (stateCallback != null) {
            stateCallback.onWebRtcAudioTrackStop();
        }
    }
}
