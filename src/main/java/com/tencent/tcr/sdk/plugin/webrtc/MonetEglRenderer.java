/*
 * Video renderer driven by SurfaceHolder callbacks that draws either straight onto the view
 * surface or, when useMonet is set, into a session's surface texture whose output stream is
 * pointed at that view surface. surfaceCreated reapplies the last chosen target. onFrame keeps the
 * session texture sized to the rotated frame. surfaceDestroyed stops the session before the base
 * class tears down.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.component.utils.LogUtils;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;

import org.sylevan.SurfaceEglRenderer;
import org.sylevan.VideoFrame;

public class MonetEglRenderer extends SurfaceEglRenderer {
    private static final String TAG = "SurfaceEglRendererWithMonet";

    /**
     * Last chosen target, reused when surfaceCreated rebuilds it.
     */
    public boolean useMonet;

    public final Context context;

    /**
     * View surface from the latest surfaceCreated; null until then.
     */
    public Surface surface;

    /**
     * Live session while useMonet is on; null otherwise and after surfaceDestroyed.
     */
    public com.tencent.tcr.sdk.plugin.impl.MonetSurfaceSession monetSession;

    /**
     * Standard constructor.
     *
     * @param name An arbitrary name for this resource renderer.
     * @param context The Android Context
     */
    public MonetEglRenderer(String name, Context context) {
        super(name);
        this.context = context;
    }

    /**
     * Rebuilds the EGL surface for the chosen target. When useMonet is on, each call creates and
     * initialises a new session, releasing any previous one first.
     */
    public final void updateRenderTarget(boolean useMonet) {
        this.useMonet = useMonet;
        if (this.useMonet) {
            // The old session is stopped before it is replaced, so only one stays live.
            if (monetSession != null) {
                monetSession.stop();
            }
            monetSession = new com.tencent.tcr.sdk.plugin.impl.MonetSurfaceSession();
            monetSession.start(this.context);
            // Opaque black clear here, transparent clear in the direct branch.
            setGlClearColorValue(0f, 0f, 0f, 1f);
            // Sized from the last frame seen; both values are 0 before any frame, and the first
            // frame then triggers a resize in onFrame.
            monetSession.surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
            monetSession.surfaceTexture.width(videoWidth);
            monetSession.surfaceTexture.height(videoHeight);
            createEglSurface(monetSession.surfaceTexture);
            IMonetSurfaceOutputStream outputStream = monetSession.outputStream;
            // Without an output stream, the view surface is not attached to the session.
            if (outputStream != null) {
                outputStream.updateSurface(this.surface);
            }
        } else {
            if (monetSession != null) {
                monetSession.stop();
                monetSession = null;
            }
            setGlClearColorValue(0f, 0f, 0f, 0f);
            createEglSurface(this.surface);
        }
    }

    public int videoWidth;
    public int videoHeight;

    public int lastWidth;
    public int lastHeight;

    @Override
    public void onFrame(VideoFrame frame) {
        // Rotated size, so a 1280x720 frame turned by 90 degrees reports 720x1280.
        videoWidth = frame.getRotatedWidth();
        videoHeight = frame.getRotatedHeight();

        super.onFrame(frame);
        // Read once: the view thread may clear the field while this frame is handled.
        com.tencent.tcr.sdk.plugin.impl.MonetSurfaceSession session = monetSession;
        if (session == null) {
            return;
        }

        // Compared with the size seen on the last frame that had a session, because lastWidth and
        // lastHeight are not updated while no session exists.
        boolean isVideoSizeChanged = videoWidth != lastWidth || videoHeight != lastHeight;
        if (isVideoSizeChanged && session.surfaceTexture != null) {
            LogUtils.i(TAG, "update MonetSurfaceTexture buffer size w=" + videoWidth
                    + " h=" + videoHeight);
            session.surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
            session.surfaceTexture.width(videoWidth);
            session.surfaceTexture.height(videoHeight);
        }
        lastWidth = videoWidth;
        lastHeight = videoHeight;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeps the new view surface, then rebuilds the EGL target for the last useMonet choice.
        this.surface = holder.getSurface();
        updateRenderTarget(useMonet);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops and clears the session before the base class handles destruction, so later frames
        // skip the resize path.
        if (monetSession != null) {
            monetSession.stop();
            monetSession = null;
        }
        super.surfaceDestroyed(holder);
    }

}
