/*
 * Taps playback audio by using reflection to replace the AudioTrack that JavaAudioDeviceModule's
 * audio output writes into with an AudioTrackProxy. For each buffer given to the proxy's
 * byte-array write, the proxy writes to the original track while writeEnabled is true. When
 * sinkConfig holds a sink, it also copies the buffer to that sink, sending the track's format once
 * before the first data. If either reflective field lookup fails, the method logs and returns
 * before changing the module.
 */
package com.tencent.tcr.sdk.plugin.manager;

import android.media.AudioTrack;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.AudioSink;
import com.tencent.tcr.sdk.hide.utils.ReflectUtils;

import java.nio.ByteBuffer;

import org.sylevan.audio.JavaAudioDeviceModule;

public class AudioTrackManager {
    /**
     * Read on each write; setting a new AudioSinkConfig with formatReported false makes the next
     * write send the format again.
     */
    public AudioSinkConfig sinkConfig;
    /**
     * When false, audio still reaches the sink but is not written to the original track.
     */
    public boolean writeEnabled = true;

    // Replaces the AudioTrack inside WebRtcAudioTrack with a proxy that also feeds the audio sink.
    public void installAudioTrackProxy(JavaAudioDeviceModule javaAudioDeviceModule) {
        Object fieldValue = ReflectUtils.getFieldValue(JavaAudioDeviceModule.class, "audioOutput", javaAudioDeviceModule, 2);
        if (fieldValue == null) {
            LogUtils.e("AudioTrackManager", "get webRtcAudioTrack from JavaAudioDeviceModule failed");
            return;
        }
        ClassLoader classLoader = AudioTrackManager.class.getClassLoader();
        Object audioTrack = null;
        Class<?> cls = null;
        try {
            // Passing true to initialize runs the class's static initializers if they have not run
            // yet.
            cls = Class.forName("org.sylevan.audio.WebRtcAudioTrack", true, classLoader);
        } catch (Throwable e) {
            LogUtils.w("ReflectUtils", "fail to get audioTrack of org.sylevan.audio.WebRtcAudioTrack because " + e.getMessage() + " cause:" + e.getCause());
        }
        if (cls != null) {
            audioTrack = ReflectUtils.getFieldValue(cls, "audioTrack", fieldValue, 2);
        }
        if (audioTrack == null) {
            LogUtils.e("AudioTrackManager", "get audioTrack from WebRtcAudioTrack failed");
            return;
        }
        // The field is replaced on the same WebRtcAudioTrack object read above, so its later
        // writes go to the proxy.
        boolean success = ReflectUtils.setField("org.sylevan.audio.WebRtcAudioTrack", "audioTrack", fieldValue, new AudioTrackProxy((AudioTrack) audioTrack), 2, AudioTrackManager.class.getClassLoader());
        if (success) {
            LogUtils.i("AudioTrackManager", "set AudioTrackProxy to WebRtcAudioTrack success");
        } else {
            LogUtils.e("AudioTrackManager", "set AudioTrackProxy to WebRtcAudioTrack failed");
        }
    }

    public static class AudioSinkConfig {
        public AudioSink sink;
        public boolean formatReported;

        public AudioSinkConfig(AudioSink audioSink, boolean flag) {
            this.sink = audioSink;
            this.formatReported = flag;
        }
    }

    public class AudioTrackProxy extends AudioTrack {
        public final AudioTrack delegate;

        @Override
        public int write(ByteBuffer byteBuffer, int sizeInBytes, int writeMode) {
            // array() requires an array-backed buffer and throws for direct or read-only ones;
            // data is read from arrayOffset, not from the buffer's position, and writeMode is not
            // used.
            return write(byteBuffer.array(), byteBuffer.arrayOffset(), sizeInBytes);
        }

        public AudioTrackProxy(AudioTrack audioTrack) {
            // The proxy is itself a new AudioTrack with the original's stream type, rate, channel
            // mask and format, the minimum buffer size for them, and mode 1, which is
            // AudioTrack.MODE_STREAM.
            super(audioTrack.getStreamType(), audioTrack.getSampleRate(), audioTrack.getChannelConfiguration(), audioTrack.getAudioFormat(), AudioTrack.getMinBufferSize(audioTrack.getSampleRate(), audioTrack.getChannelConfiguration(), audioTrack.getAudioFormat()), 1);
            this.delegate = audioTrack;
        }

        @Override
        public void release() {
            // Releases the original track first, then the proxy's own underlying track.
            this.delegate.release();
            super.release();
        }

        @Override
        public int write(byte[] audioData, int offsetInBytes, int sizeInBytes) {
            AudioSink audioSink;
            if (AudioTrackManager.this.writeEnabled) {
                this.delegate.write(audioData, offsetInBytes, sizeInBytes);
            }
            AudioSinkConfig audioSinkConfig = AudioTrackManager.this.sinkConfig;
            if (audioSinkConfig != null && (audioSink = audioSinkConfig.sink) != null) {
                // The format goes out once per AudioSinkConfig, on its first write; the flag is
                // set before the sink call.
                if (!audioSinkConfig.formatReported) {
                    audioSinkConfig.formatReported = true;
                    audioSink.onAudioFormat(this.delegate.getAudioFormat(), this.delegate.getChannelConfiguration(), this.delegate.getSampleRate());
                }
                audioSink.onAudioData(audioData, offsetInBytes, sizeInBytes);
            }
            // Returns sizeInBytes whatever the original track returned, even when writeEnabled is
            // false, so the caller treats each write as complete.
            return sizeInBytes;
        }
    }
}
