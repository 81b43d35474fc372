// Stand-in for WebRTC's peer connection factory (org.sylevan): initialises and builds without a
// native library; its connections play and capture audio through its audio device module and
// pass received frames through its video decoder factory.
package org.sylevan;

import android.content.Context;

import org.sylevan.audio.AudioDeviceModule;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final String fieldTrials;
        final Loggable loggable;
        final Logging.Severity loggableSeverity;

        InitializationOptions(Builder builder) {
            fieldTrials = builder.fieldTrials;
            loggable = builder.loggable;
            loggableSeverity = builder.loggableSeverity;
        }

        /**
         * The context is ignored here, while WebRTC's builder keeps it for initialisation.
         */
        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {
            private String fieldTrials = "";
            private Loggable loggable;
            private Logging.Severity loggableSeverity = Logging.Severity.LS_NONE;

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public Builder setInjectableLogger(Loggable loggable, Logging.Severity severity) {
                this.loggable = loggable;
                this.loggableSeverity = severity;
                return this;
            }

            /**
             * The loader is ignored, while WebRTC uses it to load its native library.
             */
            public Builder setNativeLibraryLoader(NativeLibraryLoader loader) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(this);
            }
        }
    }

    public static class Options {
    }

    public static class Builder {
        private AudioDeviceModule audioDeviceModule;
        private VideoDecoderFactory videoDecoderFactory;

        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setAudioDeviceModule(AudioDeviceModule audioDeviceModule) {
            this.audioDeviceModule = audioDeviceModule;
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            this.videoDecoderFactory = videoDecoderFactory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            return new PeerConnectionFactory(this);
        }
    }

    static volatile String fieldTrials = "";
    final AudioDeviceModule audioDeviceModule;
    final VideoDecoderFactory videoDecoderFactory;

    private PeerConnectionFactory(Builder builder) {
        audioDeviceModule = builder.audioDeviceModule;
        videoDecoderFactory = builder.videoDecoderFactory;
    }

    /**
     * Only field trials and logging are set here, while WebRTC also loads and initialises its
     * native library.
     */
    public static void initialize(InitializationOptions options) {
        fieldTrials = options.fieldTrials;
        Logging.loggable = options.loggable;
        Logging.minSeverity = options.loggableSeverity;
        Logging.log(Logging.Severity.LS_INFO, "PeerConnectionFactory", "field trials: " + options.fieldTrials);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The configuration is ignored, while WebRTC builds the connection from it.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return new PeerConnection(this, observer);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    /**
     * Does nothing, unlike WebRTC, which frees the native factory.
     */
    public void dispose() {
    }
}
