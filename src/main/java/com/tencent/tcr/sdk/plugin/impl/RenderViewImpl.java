/*
 * Implements the SDK render view on top of either a SurfaceRenderer or a TextureRenderer, chosen
 * by view type, and casts mRenderView to the matching class wherever it touches the renderer. The
 * constructor initializes that renderer with the shared decoder EGL context and a
 * RendererEventHandler. It also makes the renderer the session's WebRTC video sink, adds a debug
 * overlay and applies the global ViewPort's scale and rotation. Attaching to a window records the
 * hosting Activity in ActivityMonitor and marks it foreground, which ReconnectTask requires, and
 * detaching unregisters the lifecycle callbacks. The other setters write the shared ViewPort and
 * forward to the renderer.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.PropertyUtils;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.ViewPort;
import com.tencent.tcr.sdk.plugin.debug.DebugViewManager;
import com.tencent.tcr.sdk.plugin.manager.ActivityMonitor;
import com.tencent.tcr.sdk.plugin.webrtc.EglRendererLatchTask;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;
import com.tencent.tcr.sdk.plugin.webrtc.MonetEglRenderer;
import com.tencent.tcr.sdk.plugin.webrtc.MonetSurfaceTextureRenderer;
import com.tencent.tcr.sdk.plugin.webrtc.SurfaceRenderer;
import com.tencent.tcr.sdk.plugin.webrtc.SurfaceTextureLatchTask;
import com.tencent.tcr.sdk.plugin.webrtc.TextureRenderer;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.sylevan.EglRenderer;
import org.sylevan.ThreadUtils;
import org.sylevan.VideoSink;

public class RenderViewImpl extends TcrRenderView {

    /**
     * Created per view; it registers itself as a session observer, and release removes it again.
     */
    public final RendererEventHandler eventHandler;

    /**
     * Kept between calls so repeated enables reuse one listener; null while frame callbacks are
     * off.
     */
    public EglRenderer.FrameListener frameListener;

    public RenderViewImpl(Context context, TcrRenderViewType type,
                          TcrSession session) {
        super(context, type, session);
        TcrSessionImpl sessionImpl = (TcrSessionImpl) session;
        this.eventHandler = new RendererEventHandler(this, sessionImpl);
        // The cast must match the class that createRenderView returns for the same type.
        if (mTcrRenderViewType == TcrRenderViewType.SURFACE) {
            ((SurfaceRenderer)mRenderView).init(TcrSdkPlugin.getVideoDecoderEglBaseContext(), eventHandler);
        } else {
            ((TextureRenderer)mRenderView).init(TcrSdkPlugin.getVideoDecoderEglBaseContext(), eventHandler);
        }

        // Decoded remote frames go straight to the renderer view from this point.
        sessionImpl.setWebrtcVideoSink((VideoSink) mRenderView);
        initDebugView(context);
        // RenderViewImpl的创建晚于ViewPort，需要在此赋默认值
        setVideoScaleType(ViewPort.getInstance().getScaleType());
        setVideoRotation(ViewPort.getInstance().getVideoRotation());
    }

    @Override
    public View createRenderView(TcrRenderViewType type) {
        // SURFACE gives a SurfaceRenderer and every other type a TextureRenderer, the same split
        // each cast in this class depends on.
        if (type == TcrRenderViewType.SURFACE) {
            return new SurfaceRenderer(getContext());
        }
        return new TextureRenderer(getContext());
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = null;
        Context context = this.getContext();
        // Walks the ContextWrapper chain until an Activity turns up; e.g. a theme wrapper around
        // an Activity yields that Activity after one getBaseContext step. A base context that is
        // not a wrapper ends the loop with activity still null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                activity = (Activity)context;
                break;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        if (null != activity) {
            ActivityMonitor monitor = ActivityMonitor.InstanceHolder.INSTANCE;
            monitor.monitoredActivity = new WeakReference<>(activity);
            Application application = activity.getApplication();
            // foreground is set true at once rather than waiting for a lifecycle callback, so
            // ReconnectTask's foreground condition holds right after attach.
            application.registerActivityLifecycleCallbacks(monitor.lifecycleCallbacks);
            monitor.application = application;
            monitor.foreground = true;
        } else {
            LogUtils.e("TcrRenderView", "onAttachedToWindow() but activity=null");
        }

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityMonitor monitor = ActivityMonitor.InstanceHolder.INSTANCE;
        Application application = monitor.application;
        // Unregistering is skipped when no Application is recorded, e.g. when attach found no
        // Activity; foreground is left as it was.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(monitor.lifecycleCallbacks);
        }
        monitor.monitoredActivity = null;
        monitor.application = null;
    }

    @Override
    public void release() {
        LogUtils.d("TcrRenderView", "release " + this);
        if (mTcrRenderViewType == TcrRenderViewType.SURFACE) {
            ((SurfaceRenderer)mRenderView).renderer.release();
        } else {
            ((TextureRenderer)mRenderView).renderer.release();
        }
        // 同时移除eventHandler对session的监听
        RendererEventHandler eventHandler = this.eventHandler;
        TcrSessionImpl session = eventHandler.session;
        // Undoes the addObserver done in the handler's constructor, locking the observer list
        // itself while removing.
        synchronized (session.observers) {
            session.observers.removeElement(eventHandler);
        }
    }

    @Override
    public void setDisplayDebugView(boolean enable) {
        LogUtils.d("DebugViewManager", "enableDebugView:" + enable);
        DebugViewManager.DebugView layout;
        // debugViewRef is a static weak reference to the most recently created overlay, so it can
        // be unset or already cleared.
        if (DebugViewManager.debugViewRef == null) {
            layout = null;
        } else {
            layout = DebugViewManager.debugViewRef.get();
        }
        if (layout != null) {
            // The overlay is shown when enable is true or the debug property equals "true" in any
            // case. Otherwise it is INVISIBLE, still laid out, unlike the GONE used in
            // initDebugView.
            layout.setVisibility(!enable
                    && !"true".equalsIgnoreCase(PropertyUtils.getQuickly("log.tag.tcr.enable-debug-view", ""))
                    ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void setEnableFrameCallback(float frameRateLimit) {
        // A negative limit turns callbacks off and passes a null listener. Zero or more creates
        // the listener once and passes the limit through, e.g. -1 clears it while 15 keeps it.
        if(frameRateLimit >= 0) {
            if(frameListener == null) {
                frameListener = new EglRenderer.FrameListener() {
                    @Override
                    public void onFrame(final Bitmap bitmap) {
                        // mObserver is read at each frame, so a later observer change takes effect
                        // without recreating the listener.
                        TcrRenderView.Observer observer = mObserver;
                        if (observer != null) {
                            observer.onFrame(bitmap);
                        }
                    }
                };
            }
        } else {
            frameListener = null;
        }

        if (mTcrRenderViewType == TcrRenderViewType.SURFACE) {
            ((SurfaceRenderer)mRenderView).renderer.setFrameListener(frameListener, frameRateLimit);
        } else {
            ((TextureRenderer)mRenderView).renderer.setFrameListener(frameListener, frameRateLimit);
        }
    }

    @Override
    public void setEnableSuperResolution(boolean enable) {
        // Below API 21 nothing changes, including the super-resolution metric.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogUtils.w("TcrRenderView", "The minimum super resolution only support to android 21 version");
            return;
        }
        if (mTcrRenderViewType == TcrRenderViewType.SURFACE) {
            MonetEglRenderer renderer = ((SurfaceRenderer)mRenderView).renderer;
            // Before the EGL surface exists, only the flag is changed.
            if (renderer.surface == null) {
                // 尚未创建surface，直接修改
                renderer.useMonet = enable;
            } else {
                // 已创建surface后，不能直接修改useMonet，先释放一次surface再修改
                if (renderer.useMonet != enable) {
                    // When the mode flips, the current EGL surface is released and this thread
                    // waits, ignoring interrupts, until the latch task counts down; only then does
                    // updateRenderTarget run.
                    CountDownLatch latch = new CountDownLatch(1);
                    renderer.releaseEglSurface(new EglRendererLatchTask(renderer, latch));
                    ThreadUtils.awaitUninterruptibly(latch);
                }
                // Called whether or not the flag changed.
                renderer.updateRenderTarget(enable);
            }
        } else {
            MonetSurfaceTextureRenderer renderer = ((TextureRenderer)mRenderView).renderer;
            if (renderer.surface == null) {
                renderer.useMonet = enable;
            } else {
                if (renderer.useMonet != enable) {
                    CountDownLatch latch = new CountDownLatch(1);
                    renderer.releaseEglSurface(new SurfaceTextureLatchTask(renderer, latch));
                    ThreadUtils.awaitUninterruptibly(latch);
                }
                renderer.updateRenderTarget(enable);
            }
        }
        // Records the requested setting, whether or not a surface exists yet.
        MetricsHolder.getInstance().perfValues.srFrameRateEnabled = enable;
    }

    @Override
    public void setVideoRotation(VideoRotation videoRotation) {
        LogUtils.i("TcrRenderView", "setVideoRotation " + videoRotation);
        ViewPort viewPort = ViewPort.ViewPortHolder.INSTANCE;
        // The shared ViewPort is recomputed only on a real change; the renderer always receives
        // the rotation's int value.
        if (viewPort.videoRotation != videoRotation) {
            viewPort.videoRotation = videoRotation;
            LogUtils.d("ViewPort", String.format(Locale.ENGLISH, "setVideoRotation[%d]", videoRotation.getValue()));
            viewPort.updateViewPort();
        }
        if (mTcrRenderViewType == TcrRenderViewType.SURFACE) {
            ((SurfaceRenderer)mRenderView).setVideoRotation(videoRotation.getValue());
        } else {
            ((TextureRenderer)mRenderView).setVideoRotation(videoRotation.getValue());
        }
    }

    @Override
    public void setVideoScaleType(ScaleType scaleType) {
        LogUtils.d("TcrRenderView", "setScalingType:" + scaleType);
        ViewPort viewPort = ViewPort.ViewPortHolder.INSTANCE;
        // As with rotation, ViewPort updates only on change. FILL maps to SCALE_FILL, CROP to
        // SCALE_CROP and FIT to SCALE_FIT; any other value is only logged, after ViewPort has
        // already stored it.
        if (viewPort.scaleType != scaleType) {
            viewPort.scaleType = scaleType;
            LogUtils.d("ViewPort", String.format(Locale.ENGLISH, "setVideoScaleType[%s]", scaleType));
            viewPort.updateViewPort();
        }
        if (mTcrRenderViewType == TcrRenderViewType.SURFACE) {
            SurfaceRenderer surfaceRenderer = (SurfaceRenderer)mRenderView;
            switch (scaleType) {
                case SCALE_ASPECT_FILL: {
                    surfaceRenderer.setScaleType(EglRenderer.ScaleType.SCALE_FILL);
                    break;
                }
                case SCALE_ASPECT_CROP: {
                    surfaceRenderer.setScaleType(EglRenderer.ScaleType.SCALE_CROP);
                    break;
                }
                case SCALE_ASPECT_FIT: {
                    surfaceRenderer.setScaleType(EglRenderer.ScaleType.SCALE_FIT);
                    break;
                }
                default: {
                    LogUtils.w("TcrRenderView", "cannot set:" + scaleType);
                }
            }
        } else {
            TextureRenderer textureRenderer = (TextureRenderer)mRenderView;
            switch (scaleType) {
                case SCALE_ASPECT_FILL: {
                    textureRenderer.setScaleType(EglRenderer.ScaleType.SCALE_FILL);
                    break;
                }
                case SCALE_ASPECT_CROP: {
                    textureRenderer.setScaleType(EglRenderer.ScaleType.SCALE_CROP);
                    break;
                }
                case SCALE_ASPECT_FIT: {
                    textureRenderer.setScaleType(EglRenderer.ScaleType.SCALE_FIT);
                    break;
                }
                default: {
                    LogUtils.w("TcrRenderView", "cannot set:" + scaleType);
                }
            }
        }
    }

    public final void initDebugView(Context context) {
        // Each call creates a new overlay and repoints the static reference at it, so
        // setDisplayDebugView acts on the newest one.
        DebugViewManager.DebugView layout = new DebugViewManager.DebugView(context, null, 0);
        addView(layout);
        DebugViewManager.debugViewRef = new WeakReference<>(layout);
        boolean propOpen = "true".equalsIgnoreCase(PropertyUtils.getQuickly("log.tag.tcr.enable-debug-view", ""));
        // Starts GONE unless the debug property is "true", with case ignored.
        layout.setVisibility(!propOpen ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets RendererEventHandler reach the view's observer, e.g. for the first-frame notice.
     */
    public Observer getObserver() {
        return mObserver;
    }
}
