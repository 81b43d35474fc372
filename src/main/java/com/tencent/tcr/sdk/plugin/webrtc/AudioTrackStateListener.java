package com.tencent.tcr.sdk.plugin.webrtc;

import org.sylevan.audio.JavaAudioDeviceModule;

/**
 * Forwards audio playback start to the client's handler; playback stop is ignored.
 */
public class AudioTrackStateListener implements JavaAudioDeviceModule.AudioTrackStateCallback {
    public final PeerConnectionClient client;

    public AudioTrackStateListener(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onWebRtcAudioTrackStart() {
        // The hasStopped check and the handler call happen under the lock that the stop task also
        // takes.
        synchronized (client.audioDeviceModule) {
            if (!client.hasStopped) {
                client.manager.installAudioTrackProxy(client.audioDeviceModule);
            }
        }
    }

    @Override
    public void onWebRtcAudioTrackStop() {

    }
}
