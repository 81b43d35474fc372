/*
 * Checks TcrTestEnv against the CloudService's HTTP side. The first startSession posts
 * CreateExperienceSession, and the server session that reaches the listener must be accepted by
 * session.start. A second call, made while the cloud has no experience set, must reach the error
 * listener. stopSession must then post StopExperienceSession with the same UserId.
 */
package com.tencent.tcr.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.Response;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tcr.sdk.plugin.impl.CloudSessionTestBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import cloud.CloudService;

public class TcrTestEnvTest extends CloudSessionTestBase {
    /**
     * The success and error listeners both add to this one list, so the index shows which result
     * came first. A thread-safe list is used because await polls it while the listeners add to it.
     */
    private final List<Object> answers = new CopyOnWriteArrayList<>();
    private final Response.Listener<String> listener = answers::add;
    private final Response.ErrorListener errorListener = answers::add;

    /**
     * Waits, failing after 10 s, until the CloudService has recorded an HTTP request at path, then
     * parses that request's body as a JSON object.
     */
    private JsonObject posted(String path) {
        CloudService.Request request = await(() -> cloud.http().requests().stream()
                .filter(r -> r.path.equals(path)).findFirst().orElse(null));
        return JsonParser.parseString(request.body).getAsJsonObject();
    }

    @Test
    public void theServerSessionGoesToTheListenerAndAFailureToTheErrorListener() {
        // Points the log.tag.tcr.host system property at the CloudService's base URL, which is
        // where posted later finds the requests.
        ShadowSystemProperties.override("log.tag.tcr.host", cloud.http().baseUrl());
        // Gives the cloud the client session of a newly created session, so the create reply
        // carries a server session that session.start accepts.
        cloud.experience(create());
        TcrTestEnv env = TcrTestEnv.getInstance();
        env.startSession(RuntimeEnvironment.getApplication(), "exp", "app", listener, errorListener);
        String serverSession = (String) await(() -> answers.isEmpty() ? null : answers.get(0));
        assertTrue(session.start(serverSession));
        JsonObject create = posted("/CreateExperienceSession");
        assertEquals("app", create.get("AppId").getAsString());
        assertEquals("exp", create.get("ExperienceCode").getAsString());

        // With no experience set, the next create fails, and its error message is expected to
        // contain "Code":1.
        cloud.experience(null);
        env.startSession(RuntimeEnvironment.getApplication(), "exp", "app", listener, errorListener);
        Exception error = (Exception) await(() -> answers.size() < 2 ? null : answers.get(1));
        assertTrue(error.getMessage(), error.getMessage().contains("\"Code\":1"));

        env.stopSession("exp");
        JsonObject stop = posted("/StopExperienceSession");
        assertEquals("exp", stop.get("ExperienceCode").getAsString());
        // UserId is compared as a JsonElement, so it must also match in type, not only in text.
        assertEquals(create.get("UserId"), stop.get("UserId"));
    }
}
