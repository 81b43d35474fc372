/*
 * Switches render targets the same way as MonetEglRenderer, but is driven by SurfaceTexture
 * listener callbacks. Each available texture is wrapped in a new Surface, which becomes either the
 * direct target or the session's output target. onFrame resizes the session texture when the
 * rotated frame size changes. onSurfaceTextureDestroyed stops the session and releases the
 * wrapping Surface before deferring to the base class.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.tencent.component.utils.LogUtils;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;

import org.sylevan.SurfaceTextureEglRenderer;
import org.sylevan.VideoFrame;

public class MonetSurfaceTextureRenderer extends SurfaceTextureEglRenderer {
    private static final String TAG = "SurfaceTextureEglRendererWithMonet";

    /**
     * Last chosen target, reapplied when a new texture becomes available.
     */
    public boolean useMonet;

    public final Context context;

    /**
     * Surface wrapping the latest available texture; this class creates it and releases it on
     * destruction.
     */
    public Surface surface;

    /**
     * Live session while useMonet is on; null otherwise and after the texture is destroyed.
     */
    public com.tencent.tcr.sdk.plugin.impl.MonetSurfaceSession monetSession;

    /**
     * Create a new SurfaceTextureEglRenderer.
     *
     * @param name An arbitrary name for this renderer.
     * @param context The Android Context
     */
    public MonetSurfaceTextureRenderer(String name, Context context) {
        super(name);
        this.context = context;

    }

    /**
     * Rebuilds the EGL surface for the chosen target. When useMonet is on, each call creates a new
     * session, releasing any previous one first.
     */
    public final void updateRenderTarget(boolean useMonet) {
        this.useMonet = useMonet;
        if (this.useMonet) {
            // The previous session is stopped first, so only one stays live.
            if (monetSession != null) {
                monetSession.stop();
            }
            monetSession = new com.tencent.tcr.sdk.plugin.impl.MonetSurfaceSession();
            monetSession.start(this.context);
            // Opaque black clear with a session, transparent clear in the direct branch.
            setGlClearColorValue(0f, 0f, 0f, 1f);
            // Uses the last frame's size; it is 0 before any frame and is corrected by the first
            // frame in onFrame.
            monetSession.surfaceTexture.setDefaultBufferSize(videoWidth, videoHeight);
            monetSession.surfaceTexture.width(videoWidth);
            monetSession.surfaceTexture.height(videoHeight);
            createEglSurface(monetSession.surfaceTexture);
            IMonetSurfaceOutputStream outputStream = monetSession.outputStream;
            // If the session has no output stream, the wrapping surface is not attached.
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
        // Rotated size, so a turned frame swaps width and height here.
        videoWidth = frame.getRotatedWidth();
        videoHeight = frame.getRotatedHeight();

        super.onFrame(frame);
        // Read once: the view thread may clear the field while this frame is handled.
        com.tencent.tcr.sdk.plugin.impl.MonetSurfaceSession session = monetSession;
        if (session == null) {
            return;
        }

        // Compared with the last frame that had a session; the early return above leaves lastWidth
        // and lastHeight untouched while none exists.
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
    public void onSurfaceTextureAvailable(SurfaceTexture tex, int width, int height) {
        // A fresh Surface for each available texture, released again in onSurfaceTextureDestroyed.
        this.surface = new Surface(tex);
        updateRenderTarget(useMonet);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture tex) {
        // The session is stopped first and the wrapping Surface released next, and the base
        // class's return value is passed through unchanged.
        if (monetSession != null) {
            monetSession.stop();
            monetSession = null;
        }
        if (this.surface != null) {
            this.surface.release();
        }
        return super.onSurfaceTextureDestroyed(tex);
    }
}
