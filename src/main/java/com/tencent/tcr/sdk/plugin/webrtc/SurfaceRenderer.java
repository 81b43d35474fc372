package com.tencent.tcr.sdk.plugin.webrtc;

import android.content.Context;
import android.view.SurfaceView;

import org.sylevan.EglBase;
import org.sylevan.EglRenderer;
import org.sylevan.RendererCommon;
import org.sylevan.VideoFrame;
import org.sylevan.VideoSink;

/**
 * The SURFACE render view: a SurfaceView whose surface callbacks drive its renderer, and a video
 * sink that hands each remote frame to that renderer.
 */
public class SurfaceRenderer extends SurfaceView implements VideoSink {
    public final MonetEglRenderer renderer;

    public SurfaceRenderer(Context context) {
        super(context);
        renderer = new MonetEglRenderer("SurfaceRenderer", context);
        // Registered in the constructor, so the renderer sees every create, change and destroy of
        // this view's surface.
        getHolder().addCallback(renderer);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        renderer.init(sharedContext, events);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        renderer.onFrame(frame);
    }

    /**
     * Rotation and scale type change only how the renderer draws; the view's own layout is
     * unchanged.
     */
    public void setVideoRotation(int degrees) {
        renderer.setRotation(degrees);
    }

    public void setScaleType(EglRenderer.ScaleType scaleType) {
        renderer.setScaleType(scaleType);
    }
}
