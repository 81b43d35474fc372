/*
 * Checks that each cloud-control call on a connected session sends the expected message on the
 * blank-label data channel. A second test checks that calls with a callback get either the cloud's
 * reply or a failure code.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class TcrSessionCloudControlTest extends CloudSessionTestBase {
    /**
     * Successes are stored as the reply string and failures as the Integer code, so the asserts
     * can tell them apart by type.
     */
    private final List<Object> results = new CopyOnWriteArrayList<>();
    private final AsyncCallback<String> callback = new AsyncCallback<String>() {
        public void onSuccess(String result) {
            results.add(result);
        }

        public void onFailure(int code, String msg) {
            results.add(code);
        }
    };

    @Test
    public void requestsReachTheCloud() {
        connect();
        session.setRemoteDesktopResolution(1920, 1080);
        // sent reads the expected JSON leniently, so keys and strings can go unquoted.
        sent("{data:{type:desktop_res,width:1920,height:1080}}");
        session.pauseStreaming();
        sent("{data:{type:video_trans,action:pause}}");
        // Pausing the stream also turns off stats collection in MetricsHolder.
        assertFalse(MetricsHolder.getInstance().getPerfValues().statsEnabled);
        session.resumeStreaming();
        sent("{data:{type:video_trans,action:resume}}");
        session.restartCloudApp();
        sent("{data:{type:video_trans,action:restart}}");
        session.pasteText(null);
        // A null text is sent as an empty string.
        sent("{data:{type:paste_text,text:''}}");
        session.setDisableCloudInput(true);
        sent("{data:{type:switch_ime,disable:true}}");
        session.setMouseCursorStyle(Mouse.CursorStyle.HUGE);
        // CursorStyle.HUGE goes out as the style string default_huge.
        sent("{data:{type:cursor_style,style:default_huge}}");
        session.resetKeyboard();
        sent("{data:{type:keys_clean}}");
        session.resetKeyboardCapsLock();
        sent("{data:{type:reset_capslock}}");
    }

    @Test
    public void callbacksGetTheReplyOrATimeout() {
        connect();
        // fps and the top bitrate are clamped to 10..60 and 1000..15000.
        session.setRemoteVideoProfile(5, 500, 20000, callback);
        // 5 fps is raised to 10 and 20000 Kbps is lowered to 15000, while the minimum of 500 is
        // sent as given.
        JsonObject request = sent("{data:{type:res_mode,resolution:'',max_bitrate:15000,min_bitrate:500,unit:Kbps,fps:10}}")
                .getAsJsonObject("data");
        await(() -> !results.isEmpty());
        request.addProperty("code", 0);
        // The success result is the request's data object with code 0 added.
        assertEquals(request, JsonParser.parseString((String) results.get(0)));

        cloud.reply(false);
        session.checkKeyboardCapsLock(callback);
        sent("{data:{type:capslock_state}}");
        // The test sends no reply itself, so the callback must end on its own.
        await(() -> results.size() == 2);
        // With no reply, the callback fails with code 100010.
        assertEquals(100010, results.get(1));
    }
}
