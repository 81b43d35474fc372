/*
 * Checks how seat and mic requests map to callback results. The callback records "ok" on success
 * and the code on failure, in arrival order, and the last assertion compares the whole list. After
 * cloud.reply(false) the cloud no longer answers by itself; answer then replies with the seq of
 * the matching request, so each code the cloud returns can be traced to what the callback reports.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;

import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.data.MultiUser;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TcrSessionMultiUserTest extends CloudSessionTestBase {
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final AsyncCallback<Void> callback = new AsyncCallback<Void>() {
        public void onSuccess(Void result) {
            results.add("ok");
        }

        public void onFailure(int code, String msg) {
            results.add(code);
        }
    };

    /** Has the cloud answer the last request that has the members of json with the given code. */
    private void answer(String json, int code) {
        // sent waits for the client's message with these members and returns it; its seq ties the
        // reply to that request.
        long seq = sent(json).get("seq").getAsLong();
        // The reply goes out on the channel named by the empty string and carries only the seq and
        // a code.
        cloud.send("", "{\"seq\":" + seq + ",\"data\":{\"code\":" + code + "}}");
    }

    @Test
    public void seatAndMicRequestsReportTheRepliesAsMapped() {
        connect();
        session.syncRoomInfo();
        sent("{data:{type:sync_seats}}");
        // The cloud's plain reply (code 0) is a success.
        session.changeSeat("u1", MultiUser.Role.PLAYER, 1, callback);
        sent("{data:{type:seat_change,to_role:player,seat_index:1,user_id:u1}}");
        // The first entry is "ok" for the plain reply.
        await(() -> results.size() == 1);
        // Bad arguments fail at once.
        session.changeSeat("", MultiUser.Role.PLAYER, 1, callback);
        session.requestChangeSeat("u1", null, 1, callback);
        session.setMicMute("u1", 3, callback);

        // From here on, replies come only through answer.
        cloud.reply(false);
        session.changeSeat("u1", MultiUser.Role.VIEWER, 0, callback);
        // Cloud code 1007 reaches the callback as 101006; below, 1001 and 1002 become 101001 and
        // 101002, and 9 becomes 100012.
        answer("{data:{type:seat_change,to_role:viewer}}", 1007);
        await(() -> results.size() == 5);
        session.requestChangeSeat("u2", MultiUser.Role.PLAYER, 2, callback);
        answer("{data:{type:submit_seat_change,user_id:u2,seat_index:2}}", 1001);
        await(() -> results.size() == 6);
        session.setMicMute("u2", 0, callback);
        answer("{data:{type:mic_status,status:0,user_id:u2}}", 1002);
        await(() -> results.size() == 7);
        session.setMicMute("u3", 2, callback);
        answer("{data:{type:mic_status,status:2,user_id:u3}}", 9);
        await(() -> results.size() == 8);
        // No reply: a timeout after 5 s.
        session.setMicMute("u4", 1, callback);
        // With no answer, this request records 100010.
        await(() -> results.size() == 9);
        assertEquals(Arrays.asList("ok", 100011, 100011, 100011, 101006, 101001, 101002, 100012, 100010), results);
    }
}
