/*
 * Runs a Monet super-resolution pipeline on a surface texture and measures its output frame rate.
 * start initializes the SDK and builds a processor whose module chain holds an ASR module between
 * a surface input stream and a surface output stream. It then runs the processor and schedules a
 * once-per-second FPS sampler, and stop tears these down. The output stream's render callback and
 * the sampler share frameCount and lastTimeNanos under lock, and the sampler publishes the rate to
 * MetricsHolder.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.content.Context;

import com.tencent.component.utils.LogUtils;
import com.tencent.monet.api.IMonetProcessor;
import com.tencent.monet.api.IMonetProxyFactory;
import com.tencent.monet.api.MonetContext;
import com.tencent.monet.api.MonetSDK;
import com.tencent.monet.api.inputstream.IMonetSurfaceInputStream;
import com.tencent.monet.api.inputstream.MonetSurfaceTexture;
import com.tencent.monet.api.module.IMonetSingleInputModule;
import com.tencent.monet.api.module.singleinput.IMonetModuleChain;
import com.tencent.monet.api.outputstream.IMonetSurfaceOutputStream;
import com.tencent.monet.api.outputstream.RenderFrameListener;
import com.tencent.tcr.sdk.hide.TaskExecutors;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MonetSurfaceSession {
    /** 用于保存Monet视频流关联TextureView的SurfaceTexture */
    public MonetSurfaceTexture surfaceTexture = null;
    public IMonetProcessor processor;
    public IMonetSurfaceOutputStream outputStream;
    /**
     * Guards frameCount and lastTimeNanos, which the render callback and the scheduler thread
     * touch concurrently.
     */
    public final Object lock = new Object();
    // 前一次fps统计的时间
    public long lastTimeNanos;
    // 渲染的帧数
    public int frameCount;
    public ScheduledFuture<?> fpsTask;
    /**
     * Registered on the output stream at the end of start; it only counts frames, leaving the rate
     * math to fpsRunnable.
     */
    public final RenderFrameListener frameRenderedListener = new RenderFrameListener() {
        @Override
        public void onFrameRendered() {
            synchronized (lock) {
                frameCount += 1;
            }
        }
    };
    public final Runnable fpsRunnable = new Runnable() {
        @Override
        public void run() {
            long nowTime = System.nanoTime();
            long lastTimeNs;
            int frames;
            // Reads and resets both counters in one locked step, so a frame rendered meanwhile is
            // counted in exactly one interval.
            synchronized (lock) {
                lastTimeNs = lastTimeNanos;
                lastTimeNanos = nowTime;
                frames = frameCount;
                frameCount = 0;
            }
            long timeDiff = (nowTime - lastTimeNs);
            // A zero or negative interval would divide by zero or give a negative rate, so that
            // sample is dropped; its frame count has already been reset.
            if (timeDiff <= 0) {
                return;
            }
            // Frames per second = frames * 1e9 / elapsed ns; e.g. 30 frames over 500,000,000 ns
            // gives 60.0, stored truncated as 60.
            float fps = (frames * TimeUnit.SECONDS.toNanos(1)) / (float) timeDiff;
            MetricsHolder.getInstance().perfValues.srFrameRateOutput = (int) fps;
        }
    };

    /**
     * Each early return keeps the fields assigned so far; stop null-checks outputStream, processor
     * and fpsTask, so it can run after a partial start.
     */
    public void start(Context context) {
        // 创建处理器前需要先对Monet的SDK进行初始化
        MonetSDK.initSDK(context);
        // 获得MonetProxyFactory
        IMonetProxyFactory monetProxyFactory = MonetSDK.createMonetProxyFactory();
        if (monetProxyFactory == null) {
            LogUtils.w("MonetSuperResolution", "monetProxyFactory=null, MonetSDK need init first");
            return;
        }
        // 获得MonetProcessor
        processor = monetProxyFactory.createMonetProcessor();
        // 初始化MonetProcessor，获得MonetContext
        MonetContext monetContext = processor.initialize();
        if (monetContext == null) {
            LogUtils.w("MonetSuperResolution", "init MonetSuperResolution failed, MonetContext is null");
            return;
        }

        // 创建纹理输入流
        IMonetSurfaceInputStream inputStream = monetProxyFactory.createSurfaceInputStream(monetContext);
        // 创建纹理输出流
        outputStream = monetProxyFactory.createSurfaceOutputStream(monetContext);

        // 获取到SurfaceTexture，用于TextureView使用
        surfaceTexture = inputStream.getRenderObject();

        // 创建单输入模块链
        IMonetSingleInputModule singleInputModule = monetProxyFactory.createSingleInputModule(monetContext,
                "MonetModuleChain");
        if (singleInputModule == null) {
            LogUtils.w("MonetSuperResolution", "createSingleInputModule failed, singleInputModule=null");
            return;
        }

        // 创建超分模块
        IMonetSingleInputModule asrModule = monetProxyFactory.createSingleInputModule(monetContext,
                "MonetASRModule");
        if (asrModule == null) {
            LogUtils.w("MonetSuperResolution", "createSingleInputModule failed, ASRModule=null");
            return;
        }

        // 加入超分模块到模块链
        ((IMonetModuleChain) singleInputModule).addSingleModule(asrModule);

        // 加载模块链
        processor.loadModule(singleInputModule, inputStream, outputStream);
        // 启动超分处理流程
        processor.run();
        // 注册渲染监听器
        outputStream.setFrameRenderedListener(frameRenderedListener);
        // With an initial delay of 0, the first sample measures from the starting value of
        // lastTimeNanos rather than from an earlier sample.
        fpsTask = TaskExecutors.scheduler
                .scheduleAtFixedRate(fpsRunnable, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        if (outputStream != null) {
            // Clears the output stream's surface before the processor is destroyed.
            outputStream.updateSurface(null);
        }
        if (processor != null) {
            processor.destroy();
            processor = null;
        }
        if (fpsTask != null) {
            // Passing true lets a sample that is already running be interrupted.
            fpsTask.cancel(true);
        }
    }

}
