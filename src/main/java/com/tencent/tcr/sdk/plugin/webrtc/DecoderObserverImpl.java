package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;

import org.sylevan.VideoDecoderFactoryBase;

/**
 * Logs which decoder the peer connection made for the negotiated video codec.
 */
public class DecoderObserverImpl implements VideoDecoderFactoryBase.DecoderObserver {

    @Override
    public void onDecoderCreated(String codecName) {
        // Logged under the PeerConnectionClient tag, so it reads in line with that client's logs.
        LogUtils.i("PeerConnectionClient", "onDecoderCreated() codec=" + codecName);
    }
}
