package com.obvanix.sdk.mbi.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.util.SystemUtils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MBILogManagerTest {

    /** BI logs and CMBI events are form-POSTed to the configured upload URL. */
    @Test
    public void logsArePostedToConfiguredUrl() throws Exception {
        final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/mbi/log", ex -> {
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        System.setProperty(MBIConstant.TARGETURL.UPLOAD_URL_KEY,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/mbi/log");
        try {
            Context ctx = RuntimeEnvironment.getApplication();
            MBILogManager.printActiveLog(ctx);
            Map<String, String> form = parse(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("uniplugin_richalert", form.get("appkey"));
            assertEquals("active", form.get("type"));
            String[] f = form.get("log").split("\u0001", -1);
            assertEquals(12, f.length);
            assertEquals(SystemUtils.getDeviceId(ctx), f[1]);
            assertEquals("1001", f[10]);
            assertEquals(MBIConstant.SDK_VER, f[11]);

            CMBILogManager.action_A_Login_Login(ctx);
            form = parse(bodies.poll(10, TimeUnit.SECONDS));
            assertEquals("event", form.get("type"));
            f = form.get("log").split("\u0001", -1);
            assertEquals(4, f.length);
            assertEquals("MDL", f[2]);

            CMBILogManager.action_B_PhoneCard_Select(ctx, "cmcc");
            f = parse(bodies.poll(10, TimeUnit.SECONDS)).get("log").split("\u0001", -1);
            assertEquals("MLX", f[2]);
            assertEquals("cmcc", f[3]);
        } finally {
            server.stop(0);
            System.clearProperty(MBIConstant.TARGETURL.UPLOAD_URL_KEY);
        }
    }

    private static Map<String, String> parse(String body) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return form;
    }
}
