/*
 * Receives renderer callbacks for one RenderViewImpl and relays them to the session and the view's
 * observer, while also listening to the session itself. A resolution change becomes a
 * VIDEO_STREAM_CONFIG_CHANGED event and a ViewPort size update on the UI thread. The first
 * rendered frame drives one-time first-frame timing and monitoring, and a STATE_CONNECTED event
 * resets the renderer state.
 */
package com.tencent.tcr.sdk.plugin.impl;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.ThreadUtils;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.VideoStreamConfig;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.VideoSizeTask;
import com.tencent.tcr.sdk.hide.ViewPort;
import com.tencent.tcr.sdk.plugin.manager.FirstFrameMonitor;
import com.tencent.tcr.sdk.plugin.manager.MetricsReporter;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;
import com.tencent.tcr.sdk.plugin.webrtc.SurfaceRenderer;
import com.tencent.tcr.sdk.plugin.webrtc.TextureRenderer;

import org.sylevan.RendererCommon;

public class RendererEventHandler implements RendererCommon.RendererEvents, TcrSession.Observer {

    public final RenderViewImpl renderView;
    public final TcrSessionImpl session;
    /**
     * A per-handler flag, cleared after the first onFirstFrameRendered so timing and monitor
     * updates run once per handler.
     */
    public boolean firstFrame = true;

    public RendererEventHandler(RenderViewImpl renderView, TcrSessionImpl session) {
        this.renderView = renderView;
        this.session = session;

        // 监听session事件，连接成功时重置渲染器状态
        session.addObserver(this);
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        // 需要在主线程
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LogUtils.i("TcrSessionImpl", "videoWidth = " + videoWidth + ", videoHeight = " + videoHeight
                        + ",rotation=" + rotation);
                // Observers see the new size first; the ViewPort size task is then queued as a
                // separate UI-thread task, so it runs after this one finishes.
                VideoStreamConfig config = new VideoStreamConfig(videoWidth, videoHeight);
                session.notifyObservers(TcrSession.Event.VIDEO_STREAM_CONFIG_CHANGED, config);
                ViewPort viewPort = ViewPort.ViewPortHolder.INSTANCE;
                ThreadUtils.runOnUiThread(new VideoSizeTask(viewPort, videoWidth, videoHeight));
            }
        });
    }

    @Override
    public void onFirstFrameRendered() {
        // The view observer is told on every call, whatever the one-time timing below does.
        TcrRenderView.Observer observer = renderView.getObserver();
        if (observer != null) {
            observer.onFirstFrameRendered();
        }
        if (this.firstFrame) {
            // 首帧时间统计
            FirstPacketState state = FirstPacketState.FirstPacketStateHolder.INSTANCE;
            // The timing state is a shared singleton. Once it is closed, later handlers only log
            // and do not report again. Cost is wall-clock ms since the session's start time, e.g.
            // 1,200,350 - 1,199,000 = 1,350 ms.
            if (state.closed) {
                LogUtils.d("TimeCost", "onFirstFrameRendered() mFirstFrameRendered=true");
            } else {
                long firstFrameCostMillis = System.currentTimeMillis() - SessionStartStatus.getInstance().startTime;
                LogUtils.i("TimeCost", "First Frame rendered: " + firstFrameCostMillis);
                MetricsHolder.getInstance().perfValues.firstFrameRenderDelay = firstFrameCostMillis;
                // 首帧事件上报
                MetricsReporter.getInstance().report("first_frame", firstFrameCostMillis);
                state.closed = true;
            }
            // 标记首帧已渲染
            FirstFrameMonitor monitor = FirstFrameMonitor.Holder.INSTANCE;
            // Marks the shared first-frame monitor as rendered and no longer waiting, under its
            // own lock, even when another handler has already reported the timing.
            synchronized (monitor) {
                monitor.rendered = true;
                monitor.waiting = false;
            }
        }
        this.firstFrame = false;
    }

    @Override
    public void onFrozenUpdated(boolean isNetWorkFreeze) {
        // Do nothing.
    }

    @Override
    public void onStats(int frameWidth, int frameHeight, float fps, long receivedFrames, long droppedFrames) {
        // Do nothing.
    }

    @Override
    public void onEvent(TcrSession.Event event, Object args) {
        // Other session events are ignored.
        if (event == TcrSession.Event.STATE_CONNECTED) {
            LogUtils.i("RendererEventHandler", "onEvent() event=" + event);
            TcrRenderView renderView = this.renderView;
            if (renderView != null) {
                // Resets whichever renderer the view holds, using the same SURFACE/texture split
                // as RenderViewImpl.
                if (renderView.mTcrRenderViewType == TcrRenderView.TcrRenderViewType.SURFACE) {
                    ((SurfaceRenderer)renderView.mRenderView).renderer.resetState();
                } else {
                    ((TextureRenderer)renderView.mRenderView).renderer.resetState();
                }
            }
        }
    }
}
