package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.StatsInfo;

import org.junit.Test;

public class TcrSessionLifeCycleTest extends CloudSessionTestBase {

    @Test
    public void connectsToTheCloudAndClosesOnRelease() {
        TcrSessionImpl connected = connect();
        // The plugin's init has run; a repeat init succeeds at once.
        assertNotNull(TcrSdkPlugin.getRequestQueue());
        assertTrue(initSdk());
        assertTrue(connected.isConnectedAndChannelOpen());
        // The stats carry the round trip the peer connection measures (from the second sample on).
        await(() -> events.stream().anyMatch(e -> e[0] == TcrSession.Event.CLIENT_STATS
                && ((StatsInfo) e[1]).rtt == cloud.rttMs()));

        connected.release();
        assertEquals(104005, await(TcrSession.Event.STATE_CLOSED));
        assertEquals(TcrSessionImpl.SessionState.CLOSED, connected.state);
    }

    @Test
    public void startRefusesAMalformedServerSession() {
        String clientSession = create();
        assertFalse(session.start("not base64"));
        String invalid = Base64.encodeToString("{\"code\":0,\"retcode\":0}".getBytes(), Base64.NO_WRAP);
        assertFalse(session.start(invalid));
        // The session still takes a valid one.
        assertTrue(session.start(cloud.serverSession(clientSession)));
    }
}
