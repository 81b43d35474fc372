/*
 * Receives recorded microphone sample buffers and, when the client holds an open dump stream,
 * appends the captured bytes if audio is ready or an equal-length block of zero bytes otherwise,
 * so the dump length keeps pace with capture time.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;

import java.io.IOException;

import org.sylevan.audio.JavaAudioDeviceModule;

public class AudioRecordSamplesListener implements JavaAudioDeviceModule.SamplesReadyCallback {
    public final PeerConnectionClient client;

    public AudioRecordSamplesListener(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onWebRtcAudioRecordSamplesReady(JavaAudioDeviceModule.AudioSamples audioSamples) {
        if (client.recordedAudioDumpStream != null) {
            try {
                if (client.audioReady) {
                    client.recordedAudioDumpStream.write(audioSamples.getData());
                } else {
                    byte[] silenceBuffer = new byte[audioSamples.getData().length];
                    client.recordedAudioDumpStream.write(silenceBuffer);
                }
            } catch (IOException e) {
                // A failed write is only logged and that buffer is lost; later buffers still try
                // to write.
                LogUtils.e("PeerConnectionClient", "dump recorded audio failed: " + e.getMessage());
            }
        }
    }
}
