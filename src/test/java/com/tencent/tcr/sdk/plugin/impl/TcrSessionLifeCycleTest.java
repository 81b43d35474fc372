/*
 * Drives a session through its life against the test cloud of the shared base: it connects,
 * reports stats, releases, takes bad and good server sessions in start, and gains a login helper
 * when game_config enables it. The tests lean on the base's connect, create, await and events.
 * Fields are set on the cloud before the server session is asked for, so the answer built for
 * start carries them.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.StatsInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TcrSessionLifeCycleTest extends CloudSessionTestBase {

    @Test
    public void connectsToTheCloudAndClosesOnRelease() {
        // connect returns the session once it is connected, and the checks below read its state
        // directly.
        TcrSessionImpl connected = connect();
        // The plugin's init has run; a repeat init succeeds at once.
        assertNotNull(TcrSdkPlugin.getRequestQueue());
        assertTrue(initSdk());
        assertTrue(connected.isConnectedAndChannelOpen());
        // The stats carry the round trip the peer connection measures (from the second sample on).
        await(() -> events.stream().anyMatch(e -> e[0] == TcrSession.Event.CLIENT_STATS
                && ((StatsInfo) e[1]).rtt == cloud.rttMs()));

        connected.release();
        // Release must end in STATE_CLOSED, whose payload from await is 104005, and the state
        // field must then read CLOSED.
        assertEquals(104005, await(TcrSession.Event.STATE_CLOSED));
        assertEquals(TcrSessionImpl.SessionState.CLOSED, connected.state);
    }

    @Test
    public void startRefusesAMalformedServerSession() {
        // create yields the client session, which the cloud needs to build a matching server
        // session.
        String clientSession = create();
        // Input that is not Base64 is refused.
        assertFalse(session.start("not base64"));
        // Valid Base64 holding JSON with only the two codes is still refused, so start checks more
        // than the decoding.
        String invalid = Base64.encodeToString("{\"code\":0,\"retcode\":0}".getBytes(), Base64.NO_WRAP);
        assertFalse(session.start(invalid));
        // The session still takes a valid one.
        assertTrue(session.start(cloud.serverSession(clientSession)));
    }

    @Test
    public void loginHelperComesWithTheStartedSessionAndAnswersNoSupport() {
        String clientSession = create();
        // Before start there is no login helper.
        assertNull(session.getLoginHelper());
        // Login is turned on in game_config before the server session is built, and that is what
        // makes the helper appear after start.
        cloud.field("game_config", Map.of("login", 1));
        assertTrue(session.start(cloud.serverSession(clientSession)));
        List<String> answers = new ArrayList<>();
        AsyncCallback<Void> callback = new AsyncCallback<Void>() {
            public void onSuccess(Void result) { answers.add("ok"); }
            public void onFailure(int code, String msg) { answers.add(code + " " + msg); }
        };
        session.getLoginHelper().checkAutoLoginSupport(callback);
        session.getLoginHelper().startAutoLogin("qq", "{}", callback);
        // Both calls fail with code 0, the first with an empty message and the second with null,
        // giving the entries "0 " and "0 null".
        assertEquals(Arrays.asList("0 ", "0 null"), answers);
    }
}
