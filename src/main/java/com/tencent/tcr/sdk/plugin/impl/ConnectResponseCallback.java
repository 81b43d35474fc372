/*
 * Turns the reply to a custom channel's connect request into a callback on that channel's
 * observer. A parsed reply with code 0 calls onConnected with the channel's port. A timeout, an
 * unparsable reply or a nonzero code each call onError with 102001. Port and observer are read
 * from the channel passed in, so one instance serves one channel.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.plugin.bean.ConnectResponse;
import com.tencent.tcr.sdk.plugin.utils.JsonUtils;

public class ConnectResponseCallback implements DataChannelMgr.ResponseCallback<Object> {
    public final CustomDataChannelImpl channel;

    public ConnectResponseCallback(CustomDataChannelImpl channel) {
        this.channel = channel;
    }

    @Override
    public void onTimeout() {
        // A timeout and a parse failure use the same code 102001 as a server rejection, so
        // observers can tell them apart only by the message text.
        LogUtils.i("CustomDataChannelImpl", "connect CustomDataChannel " + channel.port + " timeout!");
        channel.observer.onError(channel.port, 102001,
                "create CustomDataChannel timeout.");
    }

    @Override
    public void onResponse(Object rawReq, String res) {
        ConnectResponse resp = JsonUtils.fromJson(res, ConnectResponse.class, true);
        if (resp == null) {
            LogUtils.e("CustomDataChannelImpl",
                    "requestWebRTCToCloudAppConnection() onResponse() fromJson fail.");
            channel.observer.onError(channel.port, 102001,
                    "parse rsp fail");
            return;
        }
        if (resp.code != 0) {
            LogUtils.e("CustomDataChannelImpl",
                    "requestWebRTCToCloudAppConnection() onResponse() resp.code=" + resp.code);
            channel.observer.onError(channel.port, 102001,
                    "" + resp.code);
            return;
        }
        LogUtils.i("CustomDataChannelImpl",
                "requestWebRTCToCloudAppConnection() onResponse() success. mPort=" + channel.port);
        channel.observer.onConnected(channel.port);
    }
}
