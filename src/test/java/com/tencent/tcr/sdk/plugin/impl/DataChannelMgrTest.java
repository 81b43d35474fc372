/*
 * Tests custom data channels on a connected session. Creating one sends a udp_trans request on the
 * blank-label channel, and the cloud's reply connects a channel labelled custom_trans_<port> that
 * carries bytes both ways. A reply with a non-zero code becomes an observer error. Buffers over
 * 1200 bytes are refused, and close removes the channel so that nothing more passes in either
 * direction.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.tcr.sdk.api.CustomDataChannel;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class DataChannelMgrTest extends CloudSessionTestBase {
    /**
     * Observer callbacks recorded as text in arrival order, so the final assert can check the
     * exact sequence and that no error or message was logged.
     */
    private final List<String> log = new CopyOnWriteArrayList<>();
    private final CustomDataChannel.Observer observer = new CustomDataChannel.Observer() {
        public void onConnected(int port) { log.add("connected " + port); }
        public void onError(int port, int code, String msg) { log.add("error " + port + " " + code); }
        public void onMessage(int port, ByteBuffer data) {
            log.add("message " + port + " " + StandardCharsets.UTF_8.decode(data));
        }
    };

    @Test
    public void customChannelIsConnectedByTheCloudsReplyAndCarriesData() {
        connect();
        CustomDataChannel channel = session.createCustomDataChannel(7000, observer);
        // Waits for the channel request on the blank-label channel; unmatched members such as seq
        // are ignored.
        sent("{\"data\":{\"type\":\"udp_trans\",\"port\":7000,\"label\":\"custom_trans_7000\"}}");
        // The base await treats Boolean.FALSE like null, so a boolean supplier loops until it
        // turns true.
        await(() -> log.contains("connected 7000"));

        assertTrue(channel.send(ByteBuffer.wrap("ping".getBytes(StandardCharsets.UTF_8))));
        await(() -> cloud.received("custom_trans_7000").contains("ping"));
        assertTrue(cloud.send("custom_trans_7000", "pong"));
        await(() -> log.contains("message 7000 pong"));

        // A reply with a non-zero code fails the connection.
        cloud.reply(false);
        session.createCustomDataChannel(7001, observer);
        // The request's seq is read back so the hand-written reply below can name the request it
        // answers.
        long seq = sent("{\"data\":{\"port\":7001}}").get("seq").getAsLong();
        // Reply code 3 is expected to reach the observer as error 102001.
        cloud.send("", "{\"seq\":" + seq + ",\"data\":{\"code\":3}}");
        await(() -> log.contains("error 7001 102001"));
    }

    @Test
    public void overLongBufferIsRefusedAndCloseEndsTheChannel() {
        connect();
        CustomDataChannel channel = session.createCustomDataChannel(7002, observer);
        await(() -> log.contains("connected 7002"));
        // 1201 bytes is refused and 1200 is accepted, so 1200 is the largest buffer allowed.
        assertFalse(channel.send(ByteBuffer.wrap(new byte[1201])));
        assertTrue(channel.send(ByteBuffer.wrap(new byte[1200])));
        await(() -> cloud.receivedBytes("custom_trans_7002").size() == 1);

        channel.close();
        // close is done once the label is gone from the peer connection client's channel map.
        await(() -> !session.peerConnectionClient.dataChannels.containsKey("custom_trans_7002"));
        // The cloud can no longer send on the closed label.
        assertFalse(cloud.send("custom_trans_7002", "late"));
        // The return value is not checked; the assert below shows that these bytes never arrive.
        channel.send(ByteBuffer.wrap("after".getBytes(StandardCharsets.UTF_8)));
        session.createCustomDataChannel(7003, observer);
        await(() -> log.contains("connected 7003"));
        assertEquals(1, cloud.receivedBytes("custom_trans_7002").size());
        // The closed channel logged neither an error nor the late data, and the new channel still
        // connects.
        assertEquals(Arrays.asList("connected 7002", "connected 7003"), log);
    }
}
