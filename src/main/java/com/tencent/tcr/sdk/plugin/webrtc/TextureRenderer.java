package com.tencent.tcr.sdk.plugin.webrtc;

import android.content.Context;
import android.view.TextureView;

import org.sylevan.EglBase;
import org.sylevan.EglRenderer;
import org.sylevan.RendererCommon;
import org.sylevan.VideoFrame;
import org.sylevan.VideoSink;

/**
 * The TEXTURE render view: a TextureView whose SurfaceTexture callbacks drive its renderer, and a
 * video sink that hands each remote frame to that renderer.
 */
public class TextureRenderer extends TextureView implements VideoSink {
    public final MonetSurfaceTextureRenderer renderer;

    public TextureRenderer(Context context) {
        super(context);
        renderer = new MonetSurfaceTextureRenderer("TextureRenderer", context);
        // Set in the constructor, before the view is attached, so the renderer sees the
        // SurfaceTexture's availability, size changes and destruction.
        setSurfaceTextureListener(renderer);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        renderer.init(sharedContext, events);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        renderer.onFrame(frame);
    }

    public void setVideoRotation(int degrees) {
        // Rotation and scale type change only how the renderer draws; the view's own layout stays
        // as it is.
        renderer.setRotation(degrees);
    }

    public void setScaleType(EglRenderer.ScaleType scaleType) {
        renderer.setScaleType(scaleType);
    }
}
