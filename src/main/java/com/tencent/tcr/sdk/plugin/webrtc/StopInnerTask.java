/*
 * Release runs from data channels and video capture, through the media sources and audio device
 * module, to the peer connection, its factory and the EGL context, nulling most fields as it goes.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;

import java.io.IOException;
import java.util.Map;

import org.sylevan.DataChannel;

/**
 * Tears down every resource the client holds; the hasStopped flag makes a second run a no-op.
 */
public class StopInnerTask implements Runnable {
    public final PeerConnectionClient client;

    public StopInnerTask(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        if (client.hasStopped) {
            return;
        }
        // The flag is set first, so other tasks that check hasStopped skip their work from here on.
        client.hasStopped = true;
        LogUtils.i("PeerConnectionClient", "stopInner()");
        // Channels are unregistered and disposed but not closed, unlike the single-channel close
        // task; the map is cleared after the loop, not during it, so it is not modified while
        // iterating.
        for (Map.Entry<String, DataChannel> entry : client.dataChannels.entrySet()) {
            entry.getValue().unregisterObserver();
            entry.getValue().dispose();
        }
        client.dataChannels.clear();
        if (client.videoCapturer != null) {
            try {
                // An interrupted stopCapture is logged and teardown continues, so the capturer is
                // still disposed.
                client.videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                LogUtils.e("PeerConnectionClient", "stop Capture failed. " + e.getMessage());
            }
            client.videoCapturer.dispose();
            client.videoCapturer = null;
        }
        if (client.surfaceTextureHelper != null) {
            client.surfaceTextureHelper.dispose();
            client.surfaceTextureHelper = null;
        }
        if (client.videoSource != null) {
            client.videoSource.dispose();
            client.videoSource = null;
        }
        if (client.audioSource != null) {
            client.audioSource.dispose();
            client.audioSource = null;
        }
        // Releasing under the module's lock pairs with the audio track start callback, which
        // checks hasStopped under the same lock, so it cannot install a proxy after release.
        synchronized (client.audioDeviceModule) {
            client.audioDeviceModule.release();
        }
        if (client.recordedAudioDumpStream != null) {
            try {
                client.recordedAudioDumpStream.close();
            } catch (IOException e) {
                LogUtils.e("PeerConnectionClient", "close mRecordedAudioDumpStream failed: " + e.getMessage());
            }
            client.recordedAudioDumpStream = null;
        }
        // peerConnection, peerConnectionFactory and eglBase are used without null checks, so they
        // must be set before this runs.
        client.peerConnection.dispose();
        client.peerConnection = null;
        client.peerConnectionFactory.dispose();
        client.peerConnectionFactory = null;
        client.sdpObserver = null;
        client.localSdp = null;
        client.statsCollector = null;
        client.eglBase.release();
    }
}
