/*
 * Checks how render view options act on a session streaming a 1000x500 screen into a 1000x1000
 * view. Rotation and scale type change the ViewPort rect at once. The debug overlay shows on
 * request and fills with frame stats. The frame callback delivers bitmaps at the video size. Super
 * resolution routes frames through post-processing, and turning it off drops that session. A
 * second test checks how TcrSdk keeps an EGL context.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.ViewPort;
import com.tencent.tcr.sdk.plugin.debug.DebugViewManager;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;
import com.tencent.tcr.sdk.plugin.webrtc.SurfaceRenderer;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class RenderViewOptionsTest extends CloudSessionTestBase {
    private final ViewPort viewPort = ViewPort.getInstance();

    @After
    public void resetViewPort() {
        viewPort.scaleType = TcrRenderView.ScaleType.SCALE_ASPECT_FIT;
        viewPort.videoRotation = TcrRenderView.VideoRotation.ROTATION_0;
        MetricsHolder.getInstance().getPerfValues().srFrameRateEnabled = false;
    }

    @Test
    public void optionsShapeTheViewAndItsOutputs() {
        cloud.screen(1000, 500);
        create();
        TcrRenderView view = TcrSdk.getInstance().createTcrRenderView(RuntimeEnvironment.getApplication(), session,
                TcrRenderView.TcrRenderViewType.SURFACE);
        List<Bitmap> bitmaps = new CopyOnWriteArrayList<>();
        view.setObserver(new TcrRenderView.Observer() {
            public void onFrame(Bitmap bitmap) { bitmaps.add(bitmap); }
            public void onFirstFrameRendered() {}
        });
        // The view is laid out before start, so the ViewPort already knows the view size when the
        // video size arrives.
        view.layout(0, 0, 1000, 1000);
        // The first recorded event's payload is the client session from STATE_INITED, which create
        // has already awaited.
        session.start(cloud.serverSession((String) events.get(0)[1]));
        // Fit puts 1000x500 into 1000x1000 at scale 1, centred at y = 250, with the rect given as
        // (x, y, width, height).
        await(() -> new Rect(0, 250, 1000, 500).equals(viewPort.viewRect));
        view.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_90);
        // Rotated 90 degrees, the video becomes 500x1000, centred at x = 250. The rect is updated
        // within the call, with no waiting needed.
        assertEquals(new Rect(250, 0, 500, 1000), viewPort.viewRect);
        view.setVideoScaleType(TcrRenderView.ScaleType.SCALE_ASPECT_CROP);
        // Crop scales by 2 to 1000x2000, centred at y = -500.
        assertEquals(new Rect(0, -500, 1000, 2000), viewPort.viewRect);

        // The overlay is reached through DebugViewManager's static reference and stays hidden
        // until setDisplayDebugView(true).
        DebugViewManager.DebugView overlay = DebugViewManager.debugViewRef.get();
        assertEquals(View.GONE, overlay.getVisibility());
        view.setDisplayDebugView(true);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The stats text appears only once the overlay has been refreshed with frame counts, so it
        // is polled.
        await(() -> overlay.frameStatsView.getText().toString().contains("Fps:Received/Decode/Render"));

        view.setEnableFrameCallback(0);
        // Frames come back as bitmaps at the video's 1000x500, not at the view's 1000x1000.
        Bitmap bitmap = await(() -> bitmaps.isEmpty() ? null : bitmaps.get(0));
        assertEquals(1000, bitmap.getWidth());
        assertEquals(500, bitmap.getHeight());

        // Super resolution: the frames go through the post-processing pipeline, whose output
        // rate becomes the session's fps.
        // (Robolectric's own holder has no surface.)
        Surface surface = new Surface(new SurfaceTexture(0));
        // For the SURFACE type, the render view's inner view is a SurfaceRenderer.
        SurfaceRenderer renderer = (SurfaceRenderer) view.mRenderView;
        // Every method on the proxy holder returns the real Surface, which gives the renderer a
        // surface to draw on.
        renderer.renderer.surfaceCreated((SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{SurfaceHolder.class}, (proxy, method, args) -> surface));
        view.setEnableSuperResolution(true);
        // Turning super resolution on sets the flag at once.
        assertTrue(MetricsHolder.getInstance().getPerfValues().srFrameRateEnabled);
        // A non-zero fps shows that frames are coming out of the post-processing path.
        await(() -> MetricsHolder.getInstance().getPerfValues().getFps() > 0);
        view.setEnableSuperResolution(false);
        // Turning it off clears the renderer's monetSession.
        assertNull(renderer.renderer.monetSession);
        view.release();
    }

    @Test
    public void eglContextIsSharedWithTheDecoder() {
        // The SDK is initialised first; setEGLContext and getEGLContext are called only after
        // init.
        assertTrue(initSdk());
        // EGLContext has no public constructor, so ReflectionHelpers builds one around an
        // arbitrary handle.
        EGLContext context = ReflectionHelpers.callConstructor(EGLContext.class,
                ReflectionHelpers.ClassParameter.from(long.class, 42L));
        // The new context is not already the SDK's context, so assertSame below proves the setter
        // stored it.
        assertNotEquals(context, TcrSdk.getInstance().getEGLContext());
        TcrSdk.getInstance().setEGLContext(context);
        TcrSdk.getInstance().setEGLContext(null);
        // Passing null does not clear the stored context; the last non-null one is kept.
        assertSame(context, TcrSdk.getInstance().getEGLContext());
    }
}
