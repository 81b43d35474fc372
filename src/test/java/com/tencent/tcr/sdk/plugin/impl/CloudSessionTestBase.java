package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TcrSessionConfig;
import com.tencent.tcr.sdk.hide.HostEnvironment;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cloud.CloudService;

/**
 * Test base: a session made through TcrSdk, connected to the cloud stand-in; it records the
 * session's events.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CloudSessionTestBase {
    /**
     * Each test gets a fresh CloudService, closed in closeCloud.
     */
    protected final CloudService cloud = new CloudService();
    /** Each event as {event, payload}, in order. */
    protected final List<Object[]> events = new CopyOnWriteArrayList<>();
    /**
     * The copy-on-write list lets await loops read events while the observer appends them.
     */
    protected final TcrSession.Observer observer = (event, message) -> events.add(new Object[]{event, message});
    protected TcrSessionImpl session;
    /** The config the session is made with (the observer is added). */
    protected final TcrSessionConfig.Builder config = new TcrSessionConfig.Builder();

    /** TcrSdk.init; true once it has succeeded. */
    protected static boolean initSdk() {
        // The SDK outlives a test, but each test has its own application.
        HostEnvironment.appContext = HostEnvironment.context = RuntimeEnvironment.getApplication();
        // An array, so the anonymous callback can set it.
        final boolean[] done = new boolean[1];
        TcrSdk.getInstance().init(RuntimeEnvironment.getApplication(), null, new AsyncCallback<Void>() {
            public void onSuccess(Void result) {
                done[0] = true;
            }

            public void onFailure(int code, String msg) {
            }
        });
        // Read right after init returns, so only an onSuccess made before init returns counts. A
        // later one leaves this false.
        return done[0];
    }

    /** Creates the session; returns its client session (STATE_INITED's payload). */
    protected String create() {
        assertTrue(initSdk());
        session = (TcrSessionImpl) TcrSdk.getInstance().createTcrSession(
                config.observer(observer).build());
        return (String) await(TcrSession.Event.STATE_INITED);
    }

    /** A session that has reached STATE_CONNECTED. */
    protected TcrSessionImpl connect() {
        String clientSession = create();
        // The CloudService turns the client session into a server session for start.
        assertTrue(session.start(cloud.serverSession(clientSession)));
        await(TcrSession.Event.STATE_CONNECTED);
        return session;
    }

    /** The payload of the first such event, once it has come. */
    protected Object await(TcrSession.Event event) {
        // Matches by identity, which holds for enum constants. The first matching entry wins, and
        // [1] is its payload.
        return await(() -> {
            for (Object[] e : events) {
                if (e[0] == event) {
                    return e;
                }
            }
            return null;
        })[1];
    }

    /** Runs the main looper until the supplier gives a value (at most 10 s). */
    public static <T> T await(Supplier<T> supplier) {
        return await(() -> "", supplier);
    }

    private static <T> T await(Supplier<String> what, Supplier<T> supplier) {
        // A wall-clock deadline of 10 s.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Runs work posted to the main looper, so callbacks land before each check.
            ShadowLooper.idleMainLooper();
            T value = supplier.get();
            // Both null and Boolean.FALSE mean "not yet", so boolean conditions can be awaited. A
            // supplier that stays false times out.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            try {
                // Gives other threads time to progress between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The description is built only on timeout.
        fail("timed out " + what.get());
        // Never reached after fail; the compiler needs a return.
        return null;
    }

    /**
     * The last message the client sent on the (blank) data channel that has the members of json
     * (keys and strings may go unquoted).
     */
    protected JsonObject sent(String json) {
        JsonObject expected = JsonParser.parseString(json).getAsJsonObject();
        // On timeout, the message lists everything received on the channel.
        return await(() -> json + " in " + cloud.received(""), () -> {
            List<String> texts = cloud.received("");
            // Newest first, so the last matching message is the one returned.
            for (int i = texts.size() - 1; i >= 0; i--) {
                JsonElement message = JsonParser.parseString(texts.get(i));
                if (has(expected, message)) {
                    return message.getAsJsonObject();
                }
            }
            return null;
        });
    }

    /**
     * Subset match: objects match when every expected member matches, and extra members in actual
     * are ignored. Anything else, arrays included, must be equal. A missing member compares
     * against null and fails.
     */
    private static boolean has(JsonElement expected, JsonElement actual) {
        if (!expected.isJsonObject()) {
            return expected.equals(actual);
        }
        if (actual == null || !actual.isJsonObject()) {
            return false;
        }
        for (Map.Entry<String, JsonElement> member : expected.getAsJsonObject().entrySet()) {
            if (!has(member.getValue(), actual.getAsJsonObject().get(member.getKey()))) {
                return false;
            }
        }
        return true;
    }

    @After
    public void closeCloud() {
        // Null when the test never created a session.
        if (session != null) {
            // The session is released before the cloud closes.
            session.release();
        }
        cloud.close();
    }
}
