/*
 * Streams the cloud's 960x540 screen into a SURFACE render view. It checks that
 * VIDEO_STREAM_CONFIG_CHANGED carries that size and that the view reports its first rendered
 * frame.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.VideoStreamConfig;
import com.tencent.tcr.sdk.api.view.TcrRenderView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RenderViewImplTest extends CloudSessionTestBase {

    @Test
    public void renderViewReceivesTheCloudVideo() {
        // The screen size is set before the session is created, so the stream is sent at that
        // size.
        cloud.screen(960, 540);
        String clientSession = create();
        TcrRenderView view = TcrSdk.getInstance().createTcrRenderView(RuntimeEnvironment.getApplication(), session,
                TcrRenderView.TcrRenderViewType.SURFACE);
        List<String> rendered = new CopyOnWriteArrayList<>();
        // The observer is set before start, so it is already in place when the first frame
        // arrives.
        view.setObserver(new TcrRenderView.Observer() {
            public void onFrame(Bitmap bitmap) {}
            public void onFirstFrameRendered() { rendered.add("first"); }
        });
        assertTrue(session.start(cloud.serverSession(clientSession)));

        VideoStreamConfig config = (VideoStreamConfig) await(TcrSession.Event.VIDEO_STREAM_CONFIG_CHANGED);
        assertEquals(960, config.width);
        assertEquals(540, config.height);
        await(() -> !rendered.isEmpty());
        // Only the view is released here; the base class's @After releases the session and closes
        // the cloud.
        view.release();
    }
}
