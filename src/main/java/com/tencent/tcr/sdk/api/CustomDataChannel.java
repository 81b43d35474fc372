/*
 * Sends and receives raw buffers on one remote port; the observer reports events tagged with that
 * port.
 */
package com.tencent.tcr.sdk.api;

import java.nio.ByteBuffer;

/**
 * 与云端应用某个端口之间的自定义数据通道
 */
public interface CustomDataChannel {
    boolean send(ByteBuffer data);

    void close();

    interface Observer {
        void onConnected(int port);

        void onError(int port, int code, String msg);

        void onMessage(int port, ByteBuffer data);
    }
}
