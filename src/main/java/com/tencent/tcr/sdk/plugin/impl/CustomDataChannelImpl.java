/*
 * Represents one user-opened data channel bound to a port, labelled "custom_trans_" plus the port,
 * and forwards its WebRTC events to the user's observer. Sending and closing go through the
 * manager's PeerConnectionClient by label. When the channel turns OPEN, it sends a connect request
 * carrying port and label, and ConnectResponseCallback reports the outcome. The request is JSON
 * via sendRequest, or a binary frame via sendBinary when useTcp is set. A CLOSED state reports
 * error 102002.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.CustomDataChannel;
import com.tencent.tcr.sdk.plugin.bean.UdpTrans;
import com.tencent.tcr.sdk.plugin.utils.CharsetUtils;
import com.tencent.tcr.sdk.plugin.webrtc.CloseDataChannelTask;
import com.tencent.tcr.sdk.plugin.webrtc.PeerConnectionClient;

import java.nio.ByteBuffer;

import org.sylevan.DataChannel;

public class CustomDataChannelImpl implements CustomDataChannel, DataChannel.Observer {

    private static final String TAG = "CustomDataChannelImpl";

    public final int port;

    public final CustomDataChannel.Observer observer;

    public final DataChannelMgr manager;

    public final String label;

    /**
     * Refreshed from the PeerConnectionClient on each state change; send and close never set it.
     */
    public DataChannel.State state = DataChannel.State.CONNECTING;

    public CustomDataChannelImpl(int port, CustomDataChannel.Observer observer, DataChannelMgr manager) {
        this.port = port;
        this.label = "custom_trans_" + port;
        this.observer = observer;
        this.manager = manager;
    }

    @Override
    public boolean send(ByteBuffer data) {
        // Payloads with more than 1200 remaining bytes are rejected with false before anything is
        // sent; exactly 1200 passes.
        if (data.remaining() > 1200) {
            LogUtils.e(TAG, "send() out of limit. data.remaining=" + data.remaining());
            return false;
        }
        LogUtils.i(TAG, "send() mPort=" + port);
        manager.rtcManager.sendData(label, data);
        return true;
    }

    @Override
    public void close() {
        LogUtils.i(TAG, "close() mPort=" + port);
        // Closing runs on the shared PeerConnectionClient executor, so the resulting CLOSED state
        // arrives later through onStateChange.
        PeerConnectionClient.EXECUTOR.execute(new CloseDataChannelTask(manager.rtcManager, label));
    }

    @Override
    public void onStateChange() {
        this.state = manager.rtcManager.getDataChannelState(label);
        LogUtils.i(TAG, "onStateChange() mLabel=" + label + " mState=" + state);
        if (this.state == DataChannel.State.OPEN) {
            LogUtils.i(TAG, "requestWebRTCToCloudAppConnection() mPort=" + port);
            ConnectResponseCallback callback = new ConnectResponseCallback(this);
            if (!manager.useTcp) {
                UdpTrans request = new UdpTrans(port, label);
                manager.sendRequest(request, callback);
            } else {
                byte[] b = label.getBytes(CharsetUtils.CHARSET);
                int lableLen = b.length;
                // Frame layout: byte 0 is 'Y', bytes 1 to 8 stay zero here for sendBinary to fill
                // with the sequence number, bytes 9 and 10 hold the port low byte first, and the
                // label starts at byte 11. For port 8080 (0x1F90), byte 9 is 0x90 and byte 10 is
                // 0x1F.
                int allLen = lableLen + 11;
                byte[] all = new byte[allLen];
                all[0] = 'Y';
                all[9] = (byte)(port & 0xff);
                all[10] = (byte)((port >> 8) & 0xff);
                for (int i = 11; i < allLen; i++) {
                    all[i] = b[i - 11];
                }
                manager.sendBinary(ByteBuffer.wrap(all), callback);
            }
        } else if (this.state == DataChannel.State.CLOSED) {
            observer.onError(port, 102002, "CustomDataChannel is closed.");
        }
    }

    @Override
    public void onBufferedAmountChange(long l) {
        //不处理
        LogUtils.v(TAG, "onBufferedAmountChange() l=" + l);
    }

    @Override
    public void onMessage(DataChannel.Buffer buffer) {
        LogUtils.d(TAG, "onMessage() mPort=" + port);
        observer.onMessage(port, buffer.data);
    }
}
