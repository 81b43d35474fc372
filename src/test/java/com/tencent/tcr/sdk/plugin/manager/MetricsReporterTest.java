/*
 * Checks the reporter on its own, with a RequestQueue whose add records requests instead of
 * sending them. A record made before any signing key is set is not posted by flushRecords and is
 * not carried into the later body. After setSigKey, the next record goes to the host from the
 * log.tag.tcr.host property at /report_metric_bulk, signed with HMAC-SHA256 in hex over the first
 * 128 body bytes.
 */
package com.tencent.tcr.sdk.plugin.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.NoCache;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class MetricsReporterTest {

    @Test
    public void recordsGoToTheSetHostSignedWithTheKeyAndNeverWithoutOne() throws Exception {
        ShadowSystemProperties.override("log.tag.tcr.host", "http://127.0.0.1:8123");
        List<Request<?>> posted = new ArrayList<>();
        MetricsReporter reporter = new MetricsReporter();
        // The overridden add only stores each request, so the test can read its body and URL.
        reporter.setRequestQueue(new RequestQueue(new NoCache(), request -> null) {
            @Override
            public <T> Request<T> add(Request<T> request) {
                posted.add(request);
                return request;
            }
        });
        // The 64-character device id makes the body longer than 128 bytes, so the signature covers
        // a true prefix of it.
        reporter.recordCommonParams("device_id", "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef");
        reporter.recordCommonParams("user_id", null);
        reporter.report("first_frame", 120L);
        MetricsReporter.flushRecords(reporter);
        reporter.setSigKey("metric-key");
        reporter.report("first_frame", 130L);
        reporter.stop();

        assertEquals(1, posted.size());
        String body = new String(posted.get(0).getBody(), StandardCharsets.UTF_8);
        assertTrue(body, body.startsWith("{\"metric\":\"cg_client_stat\",\"bulk\":[{"));
        // The body must hold 130 and must not hold 120, so the record made before the key never
        // reaches the server.
        assertTrue(body, body.contains("\"first_frame\":130") && !body.contains("120") && body.length() > 128);
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("metric-key".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder sig = new StringBuilder();
        // Copying to exactly 128 bytes is right here because the body is known to be longer; a
        // shorter body would be padded with zeros.
        for (byte b : mac.doFinal(Arrays.copyOf(body.getBytes(StandardCharsets.UTF_8), 128))) {
            sig.append(String.format("%02x", b));
        }
        assertEquals("http://127.0.0.1:8123/report_metric_bulk?sig=" + sig, posted.get(0).getUrl());
    }
}
