/*
 * Holds the settings used to create a cloud session, built through a fluent Builder whose setters
 * each return the builder itself. build copies every builder field into final fields of a new
 * config, so one builder can produce several configs; the codec list, observer and callback
 * objects are shared by reference rather than copied. Options never set keep the builder defaults:
 * a 300000 ms idle threshold, -1 for both low-frame-rate thresholds, false flags, a zero sample
 * rate, and null for the list, observer, callback and resolution string.
 */
package com.tencent.tcr.sdk.api;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

public class TcrSessionConfig {
    public final long idleThreshold;
    public final int lowFpsThresholdCount;
    public final int lowFpsThresholdDuration;
    public final ArrayList<VideoCodecType> preferredCodecList;
    public final boolean enableCustomAudioCapture;
    public final int inputSampleRate;
    public final boolean useStereoInput;
    public final  TcrSession.Observer observer;
    @Nullable
    public final VideoFrameBufferCallback videoFrameBufferCallback;
    public final boolean enableLowLegacyRendering;
    @Nullable
    public final String remoteDesktopResolution;

    private TcrSessionConfig(Builder builder) {
        this.idleThreshold = builder.idleThreshold;
        this.lowFpsThresholdCount = builder.lowFpsThresholdCount;
        this.lowFpsThresholdDuration = builder.lowFpsThresholdDuration;
        // Assigns the very list instance the caller passed to the builder, so changing that list
        // afterwards also changes what this config holds.
        this.preferredCodecList = builder.preferredCodecList;
        this.enableCustomAudioCapture = builder.enableCustomAudioCapture;
        this.observer = builder.observer;
        this.inputSampleRate = builder.inputSampleRate;
        this.useStereoInput = builder.useStereoInput;
        this.videoFrameBufferCallback = builder.videoFrameBufferCallback;
        this.enableLowLegacyRendering = builder.enableLowLegacyRendering;
        this.remoteDesktopResolution = builder.remoteDesktopResolution;
    }

    public enum VideoCodecType {
        H265,
        H264,
        VP8,
        VP9
    }

    public static class Builder{
        /** 空闲阈值, 单位毫秒 */
        private long idleThreshold = 300_000;
        /** 低帧率阈值, 单位个数 */
        private int lowFpsThresholdCount = -1;
        /** 低帧率阈值, 单位毫秒 */
        private int lowFpsThresholdDuration = -1;
        /** 编码方式 */
        private ArrayList<VideoCodecType> preferredCodecList;
        /** 是否启用自定义音频输入 */
        private boolean enableCustomAudioCapture;
        /**
         * Set only through enableCustomAudioCapture and stays 0 when that is never called.
         */
        private int inputSampleRate;
        private boolean useStereoInput;
        /** 观察者 */
        private TcrSession.Observer observer;
        /** 回调外部获取视频帧接口 */
        private VideoFrameBufferCallback videoFrameBufferCallback;
        /** 是否启用兼容渲染 */
        private boolean enableLowLegacyRendering;
        /** 建议分辨率, 格式为 widthxheight */
        private String remoteDesktopResolution;

        public Builder idleThreshold(long idleThreshold) {
            this.idleThreshold = idleThreshold;
            return this;
        }

        /**
         * Both values are stored as given, with no validation; each keeps its -1 default when this
         * is never called.
         */
        public Builder lowFpsThreshold(int lowFpsThresholdCount, int lowFpsThresholdDuration) {
            this.lowFpsThresholdCount = lowFpsThresholdCount;
            this.lowFpsThresholdDuration = lowFpsThresholdDuration;
            return this;
        }

        @Deprecated
        public Builder preferredCodec(VideoCodecType codec){
            // Replaces any list set earlier with a new one-element list; a later
            // preferredCodecList call replaces it in turn, so the last call wins.
            this.preferredCodecList = new ArrayList<>();
            this.preferredCodecList.add(codec);
            return this;
        }

        public Builder preferredCodecList(ArrayList<VideoCodecType> preferredCodecList){
            this.preferredCodecList = preferredCodecList;
            return this;
        }

        /**
         * 是否启用自定义音频输入
         *
         * @param inputSampleRate 采样率
         * @param useStereoInput true表示使用双声道
         */
        public Builder enableCustomAudioCapture(boolean enable, int inputSampleRate, boolean useStereoInput){
            // The sample rate and stereo flag are stored even when enable is false.
            this.enableCustomAudioCapture = enable;
            this.inputSampleRate = inputSampleRate;
            this.useStereoInput = useStereoInput;
            return this;
        }

        /**
         * 事件观察者,观察session的所有事件
         */
        public Builder observer(TcrSession.Observer observer){
            this.observer = observer;
            return this;
        }

        /**
         * 设置视频帧回调
         */
        public Builder videoFrameCallback(VideoFrameBufferCallback videoFrameBufferCallback) {
            this.videoFrameBufferCallback = videoFrameBufferCallback;
            return this;
        }

        /**
         * 是否启用兼容渲染
         */
        public Builder enableLowLegacyRendering(boolean enableLowLegacyRendering) {
            this.enableLowLegacyRendering = enableLowLegacyRendering;
            return this;
        }

        /**
         * 透传分辨率给后台，宽度向上取偶数。
         */
        public Builder remoteDesktopResolution(int w, int h) {
            // Integer division rounds an odd width up to the next even number: 1279 becomes
            // (1280)/2*2 = 1280, while 1280 stays (1281)/2*2 = 1280; the height is left unchanged.
            w = (w + 1) / 2 * 2;
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale, giving strings
            // such as "1280x720".
            this.remoteDesktopResolution = String.format(Locale.ENGLISH, "%dx%d", w, h);
            return this;
        }

        /**
         * Each call creates a new config object from the builder's current values.
         */
        public TcrSessionConfig build(){
            return new TcrSessionConfig(this);
        }
    }

    public static Builder builder(){
        return new Builder();
    }

    @Override
    public String toString() {
        // Only the resolution is quoted, so an unset value prints as 'null' inside the quotes.
        return "TcrSessionConfig{" +
                "idleThreshold=" + idleThreshold +
                ", lowFpsThresholdCount=" + lowFpsThresholdCount +
                ", lowFpsThresholdDuration=" + lowFpsThresholdDuration +
                ", preferredCodecList=" + preferredCodecList +
                ", enableCustomAudioCapture=" + enableCustomAudioCapture +
                ", inputSampleRate=" + inputSampleRate +
                ", useStereoInput=" + useStereoInput +
                ", observer=" + observer +
                ", videoFrameBufferCallback=" + videoFrameBufferCallback +
                ", enableLowLegacyRendering=" + enableLowLegacyRendering +
                ", remoteDesktopResolution='" + remoteDesktopResolution + '\'' +
                '}';
    }
}
