/*
 * Queued task that closes and releases one data channel by label, doing nothing once the client
 * has stopped or when no channel is held under that label.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;

import org.sylevan.DataChannel;

public class CloseDataChannelTask implements Runnable {
    public final PeerConnectionClient client;
    public final String label;

    public CloseDataChannelTask(PeerConnectionClient client, String label) {
        this.client = client;
        this.label = label;
    }

    @Override
    public void run() {
        if (client.hasStopped) {
            LogUtils.w("PeerConnectionClient", "closeDataChannelInner() mHasStop");
            return;
        }
        DataChannel dataChannel = client.dataChannels.get(label);
        if (dataChannel == null) {
            LogUtils.d("PeerConnectionClient", "closeDataChannelInner() dataChannel=null label=" + label);
            return;
        }
        LogUtils.i("PeerConnectionClient", "closeDataChannelInner() label=" + label);
        // The observer is dropped before close and dispose, and the map entry is removed last.
        dataChannel.unregisterObserver();
        dataChannel.close();
        dataChannel.dispose();
        // Because the entry is removed after dispose, a second task for the same label finds null
        // and returns early.
        client.dataChannels.remove(label);
    }
}
