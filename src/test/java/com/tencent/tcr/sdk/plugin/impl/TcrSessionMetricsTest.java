/*
 * Checks that a connected session posts its logs, and on release its metrics, to the host named by
 * the log.tag.tcr.host property, each body signed with the metric key the server session carries.
 * signedBody recomputes the signature the test expects: HMAC-SHA256 over at most the first 128
 * bytes of the UTF-8 body, written as lower-case hex and sent as the sig query parameter.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;

import cloud.CloudService;

public class TcrSessionMetricsTest extends CloudSessionTestBase {

    /** The first POST to the path, checked to be signed with the session's metric key. */
    private String signedBody(String path) throws Exception {
        // Waits for the first request to this path that the cloud's HTTP server has seen.
        CloudService.Request post = await(() -> cloud.http().requests().stream()
                .filter(r -> r.path.equals(path)).findFirst().orElse(null));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("mk".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        byte[] body = post.body.getBytes(StandardCharsets.UTF_8);
        StringBuilder sig = new StringBuilder();
        // Bodies shorter than 128 bytes are signed whole; longer ones are signed only on their
        // first 128 bytes.
        for (byte b : mac.doFinal(Arrays.copyOf(body, Math.min(128, body.length)))) {
            sig.append(String.format("%02x", b));
        }
        assertEquals("POST", post.method);
        assertEquals("sig=" + sig, post.query);
        return post.body;
    }

    @Test
    public void afterStartTheLogsAndOnReleaseTheMetricsReachTheServerSigned() throws Exception {
        // The host override has to come before connect, because the reporter posts to that host.
        ShadowSystemProperties.override("log.tag.tcr.host", cloud.http().baseUrl());
        cloud.field("metric_key", "mk").field("request_id", "r1");
        connect();
        String logs = signedBody("/report_log_bulk");
        assertTrue(logs, logs.startsWith("{\"metric\":\"cg_client_log\",\"bulk\":[{") && logs.contains("\"request_id\":\"r1\""));

        session.release();
        String metrics = signedBody("/report_metric_bulk");
        assertTrue(metrics, metrics.startsWith("{\"metric\":\"cg_client_stat\",\"bulk\":[{"));
        // The release report carries both counters in one body: game_start 1 and game_stop 3.
        assertTrue(metrics, metrics.contains("\"game_start\":1") && metrics.contains("\"game_stop\":3"));
    }
}
