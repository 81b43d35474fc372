/*
 * Checks what a dropped connection leads to, by plan. For the Jetson plan the session reconnects
 * by posting a pullstream request, then connects again. That request holds the plan's session id,
 * its stream URL with the request id swapped for the session's current one, and an SDP offer. For
 * the default plan the session closes with 104006. Both tests need drop to see STATE_RECONNECTING
 * before they check anything further.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tcr.sdk.api.TcrSession;

import java.util.Map;

import org.junit.Test;

import cloud.CloudService;

public class TcrSessionReconnectTest extends CloudSessionTestBase {

    private long count(TcrSession.Event event) {
        // Each entry in events is an array whose first element is the event.
        return events.stream().filter(e -> e[0] == event).count();
    }

    /** Drops the connection once the cloud has it (it may not, right after STATE_CONNECTED). */
    private void drop() throws InterruptedException {
        Thread.sleep(300);
        cloud.drop();
        await(TcrSession.Event.STATE_RECONNECTING);
    }

    @Test
    public void jetsonSessionPullsTheStreamAgainAndConnects() throws InterruptedException {
        cloud.field("plan", "MobilePlanJetson")
                .field("plan_meta", Map.of("session_id", "s1", "stream_url", "app=a&request_id=old"))
                .field("request_id", "old");
        connect();
        drop();
        // Two STATE_CONNECTED events are needed: one for the first connect and one for the
        // reconnect.
        await(() -> count(TcrSession.Event.STATE_CONNECTED) == 2);
        CloudService.Request pull = cloud.http().requests().stream()
                .filter(r -> r.path.equals("/webrtc/v1/pullstream")).findFirst().get();
        JsonObject body = JsonParser.parseString(pull.body).getAsJsonObject();
        assertEquals("s1", body.get("sessionid").getAsString());
        // The old request_id in the stream URL is replaced by the session's own, while the rest of
        // the URL is kept from the plan.
        assertEquals("webrtc://stream.example/cloudgame?app=a&request_id=" + session.getRequestId(),
                body.get("streamurl").getAsString());
        assertEquals("offer", body.getAsJsonObject("localsdp").get("type").getAsString());
        assertTrue(session.isConnectedAndChannelOpen());
    }

    @Test
    public void otherPlanClosesWithoutAToken() throws InterruptedException {
        connect();
        drop();
        assertEquals(104006, await(TcrSession.Event.STATE_CLOSED));
    }
}
