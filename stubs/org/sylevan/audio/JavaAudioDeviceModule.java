// Stand-in for WebRTC's Java audio device module (org.sylevan.audio). Playout of the remote audio
// goes through its audioOutput (a WebRtcAudioTrack); custom-capture audio handed to
// sendCustomAudioData goes to the samples callback and to the connections that send audio.
package org.sylevan.audio;

import android.content.Context;
import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class JavaAudioDeviceModule implements AudioDeviceModule {
    public interface SamplesReadyCallback {
        void onWebRtcAudioRecordSamplesReady(AudioSamples samples);
    }

    public interface AudioTrackStateCallback {
        void onWebRtcAudioTrackStart();

        void onWebRtcAudioTrackStop();
    }

    public static class AudioSamples {
        private final int audioFormat;
        private final int channelCount;
        private final int sampleRate;
        private final byte[] data;

        public AudioSamples(int audioFormat, int channelCount, int sampleRate, byte[] data) {
            this.audioFormat = audioFormat;
            this.channelCount = channelCount;
            this.sampleRate = sampleRate;
            this.data = data;
        }

        public int getAudioFormat() {
            return audioFormat;
        }

        public int getChannelCount() {
            return channelCount;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public byte[] getData() {
            return data;
        }
    }

    public static class Builder {
        private boolean useStereoInput;
        /**
         * Defaults to a fixed 48000 Hz in this stub, whereas WebRTC's builder defaults to the
         * device's native sample rate.
         */
        private int inputSampleRate = WebRtcAudioTrack.SAMPLE_RATE;
        private boolean enableCustomAudioCapture;
        private SamplesReadyCallback samplesReadyCallback;
        private AudioTrackStateCallback audioTrackStateCallback;

        public Builder setUseStereoOutput(boolean useStereoOutput) {
            // The argument is ignored here and playout is always stereo, unlike WebRTC's builder,
            // which honours this setting.
            return this;
        }

        public Builder setUseStereoInput(boolean useStereoInput) {
            this.useStereoInput = useStereoInput;
            return this;
        }

        public Builder setInputSampleRate(int inputSampleRate) {
            this.inputSampleRate = inputSampleRate;
            return this;
        }

        public Builder setEnableCustomAudioCapture(boolean enableCustomAudioCapture) {
            this.enableCustomAudioCapture = enableCustomAudioCapture;
            return this;
        }

        public Builder setSamplesReadyCallback(SamplesReadyCallback samplesReadyCallback) {
            this.samplesReadyCallback = samplesReadyCallback;
            return this;
        }

        public Builder setAudioTrackStateCallback(AudioTrackStateCallback audioTrackStateCallback) {
            this.audioTrackStateCallback = audioTrackStateCallback;
            return this;
        }

        public JavaAudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule(this);
        }
    }

    private final WebRtcAudioTrack audioOutput;
    private final Builder settings;
    private final List<Consumer<byte[]>> captureSinks = new CopyOnWriteArrayList<>();

    private JavaAudioDeviceModule(Builder builder) {
        settings = builder;
        audioOutput = new WebRtcAudioTrack(builder.audioTrackStateCallback);
    }

    public static Builder builder(Context context) {
        // The context is ignored in this stub, while WebRTC's builder reads its audio manager and
        // default sample rates from it.
        return new Builder();
    }

    /** Custom-capture PCM (16-bit, at the input rate and channels given to the builder). */
    public void sendCustomAudioData(ByteBuffer audioData, long timestampMs) {
        if (!settings.enableCustomAudioCapture || audioData == null) {
            return;
        }
        byte[] pcm = new byte[audioData.remaining()];
        audioData.duplicate().get(pcm);
        if (settings.samplesReadyCallback != null) {
            settings.samplesReadyCallback.onWebRtcAudioRecordSamplesReady(new AudioSamples(
                    AudioFormat.ENCODING_PCM_16BIT, settings.useStereoInput ? 2 : 1, settings.inputSampleRate, pcm));
        }
        for (Consumer<byte[]> sink : captureSinks) {
            sink.accept(pcm);
        }
    }

    /** Part of the stand-in: playout, driven by the connections. */
    public void startPlayout() {
        audioOutput.start();
    }

    public void play(byte[] pcm) {
        audioOutput.write(pcm);
    }

    public void stopPlayout() {
        audioOutput.stop();
    }

    public void addCaptureSink(Consumer<byte[]> sink) {
        captureSinks.add(sink);
    }

    public void removeCaptureSink(Consumer<byte[]> sink) {
        captureSinks.remove(sink);
    }

    @Override
    public void release() {
        // This stub's release only stops playout, whereas WebRTC's release frees the underlying
        // native module.
        audioOutput.stop();
    }
}
