/*
 * Wraps one peer connection for a streaming session. The constructor builds the factory, audio
 * device module, codecs and connection on a shared single-thread executor, and most later calls
 * are posted to that same executor, so work on the connection runs in order on one thread. Remote
 * descriptions come in through setRemoteDescription and are completed in SdpObserverImpl, which
 * produces the local answer to a remote offer. Local descriptions get stereo added and go to
 * onLocalDescription, which sends them on according to session state: as an init event, as a media
 * ack over a data channel, or as an HTTP reconnect request. RemoteEventHandler turns
 * connection-state changes into onConnected and onDisconnection, which move the session state
 * under its stateLock and start or cancel a repeating reconnect task. Most posted tasks first
 * check hasStopped and do nothing once it is set.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.tencent.component.utils.FileUtils;
import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.PropertyUtils;
import com.tencent.tcr.sdk.api.AudioSink;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.VideoFrameBufferCallback;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.hide.LogSettings;
import com.tencent.tcr.sdk.hide.TaskExecutors;
import com.tencent.tcr.sdk.plugin.bean.ClientMediaAck;
import com.tencent.tcr.sdk.plugin.bean.MobilePointerCmd;
import com.tencent.tcr.sdk.plugin.bean.PlanMeta;
import com.tencent.tcr.sdk.plugin.bean.ServerMediaAck;
import com.tencent.tcr.sdk.plugin.bean.ServerSession;
import com.tencent.tcr.sdk.plugin.bean.VideoProfile;
import com.tencent.tcr.sdk.plugin.impl.BodyRequest;
import com.tencent.tcr.sdk.plugin.impl.ReconnectErrorListener;
import com.tencent.tcr.sdk.plugin.impl.ReconnectJetsonErrorListener;
import com.tencent.tcr.sdk.plugin.impl.ReconnectJetsonListener;
import com.tencent.tcr.sdk.plugin.impl.ReconnectListener;
import com.tencent.tcr.sdk.plugin.impl.ReconnectTask;
import com.tencent.tcr.sdk.plugin.impl.SessionStartStatus;
import com.tencent.tcr.sdk.plugin.impl.TcrSdkPlugin;
import com.tencent.tcr.sdk.plugin.impl.TcrSessionImpl;
import com.tencent.tcr.sdk.plugin.impl.TimeCostRecorder;
import com.tencent.tcr.sdk.plugin.manager.AudioTrackManager;
import com.tencent.tcr.sdk.plugin.manager.MetricsReporter;
import com.tencent.tcr.sdk.plugin.manager.SessionStateRegistry;
import com.tencent.tcr.sdk.plugin.utils.CharsetUtils;
import com.tencent.tcr.sdk.plugin.utils.SdpUtils;
import com.tencent.tcr.sdk.plugin.utils.TrackLookup;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.sylevan.AudioSource;
import org.sylevan.AudioTrack;
import org.sylevan.CameraEnumerator;
import org.sylevan.CameraVideoCapturer;
import org.sylevan.DataChannel;
import org.sylevan.DefaultVideoDecoderFactory;
import org.sylevan.DefaultVideoEncoderFactory;
import org.sylevan.EglBase;
import org.sylevan.Loggable;
import org.sylevan.Logging;
import org.sylevan.MediaStreamTrack;
import org.sylevan.PeerConnection;
import org.sylevan.PeerConnectionFactory;
import org.sylevan.RtpTransceiver;
import org.sylevan.SdpObserver;
import org.sylevan.SessionDescription;
import org.sylevan.SoftwareVideoDecoderFactory;
import org.sylevan.SurfaceTextureHelper;
import org.sylevan.VideoCapturer;
import org.sylevan.VideoDecoderFactoryBase;
import org.sylevan.VideoSink;
import org.sylevan.VideoSource;
import org.sylevan.VideoTrack;
import org.sylevan.audio.JavaAudioDeviceModule;

public class PeerConnectionClient {

    private static final String TAG = "PeerConnectionClient";
    /**
     * Static, so every client shares this one thread. Tasks from all instances run strictly one
     * after another, in the order they were posted.
     */
    public final static Executor EXECUTOR = Executors.newSingleThreadExecutor();
    public PeerConnectionEvents observer;
    public PeerConnection peerConnection;
    /**
     * Connection callbacks arrive on the library's threads. The handler only logs or reports there
     * and re-posts the real work to EXECUTOR.
     */
    public final LoggingPeerConnectionObserver peerConnectionObserver = new RemoteEventHandler();
    /**
     * Non-null only between setRemoteDescription and the next successful set.
     * SdpObserverImpl.onSetSuccess uses it to tell a remote set from a local one.
     */
    public SessionDescription remoteDescription;
    public SdpObserverImpl sdpObserver = new SdpObserverImpl();
    /**
     * A concurrent map because getDataChannelState reads it on the caller's thread, while puts
     * happen on EXECUTOR.
     */
    public final Map<String, DataChannel> dataChannels = new ConcurrentHashMap<>();

    public final EglBase eglBase = EglBase.create(null, EglBase.CONFIG_RGBA);
    /**
     * Default local capture profile of 640x480 at 30 fps. setLocalVideoProfile replaces it.
     */
    public VideoProfile videoProfile = new VideoProfile(640, 480, 30, 512, 1024, true);
    public AudioTrackManager manager;
    /**
     * Volatile because the init task writes it on EXECUTOR, while sendCustomAudioData reads it on
     * the caller's thread. It stays null until the constructor's task has run.
     */
    public volatile JavaAudioDeviceModule audioDeviceModule;
    public PeerConnectionFactory peerConnectionFactory;

    /**
     * Holds a sink set before any remote video track exists. onTrack attaches it once the track
     * arrives.
     */
    public VideoSink remoteVideoSink;
    public VideoTrack remoteVideoTrack;
    /**
     * A plain HashMap. Every access in this class runs on EXECUTOR, so it is never touched from
     * two threads at once.
     */
    public final Map<String, AudioTrack> remoteAudioTracks = new HashMap<>();

    public boolean hasStopped;
    public FileOutputStream recordedAudioDumpStream;
    public SurfaceTextureHelper surfaceTextureHelper;
    public AudioSource audioSource;
    public RtpTransceiver videoTransceiver;
    public volatile boolean audioReady;
    public RtpTransceiver audioTransceiver;
    public VideoCapturer videoCapturer;
    public VideoSource videoSource;
    public SessionDescription localSdp;
    public MetricsHolder statsCollector;

    /**
     * Returns at once and does the heavy setup on EXECUTOR. Calls made right after construction
     * are queued behind that task, so peerConnection and the factory exist by the time their tasks
     * run.
     */
    public PeerConnectionClient(final Options options) {
        this.observer = Options.getPeerConnectionEvents(options);
        manager = new AudioTrackManager();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Field trials and the log sink must be fixed in the initialization options before
                // initialize() is called.
                PeerConnectionFactory.InitializationOptions initializationOptions =
                        createFactoryOptionsBuilder(options)
                                .createInitializationOptions();

                PeerConnectionFactory.initialize(initializationOptions);
                AudioTrackStateListener audioTrackStateListener = new AudioTrackStateListener(PeerConnectionClient.this);
                JavaAudioDeviceModule.Builder admBuilder = JavaAudioDeviceModule.builder(HostEnvironment.context)
                        .setUseStereoOutput(true)
                        .setAudioTrackStateCallback(audioTrackStateListener);
                // The sample rate and stereo-input settings are applied only when custom capture
                // is on. Otherwise inputSampleRate and useStereoInput are ignored.
                if (options.enableCustomAudioCapture) {
                    LogUtils.i(TAG, "ADM params: inputSampleRate: " + options.inputSampleRate + ", useStereoInput: " + options.useStereoInput);
                    admBuilder.setUseStereoInput(options.useStereoInput)
                            .setInputSampleRate(options.inputSampleRate)
                            .setEnableCustomAudioCapture(options.enableCustomAudioCapture);
                }

                if (options.enableDumpRecordedAudio) {
                    File pcmExternalFilesDir = HostEnvironment.context.getExternalFilesDir(null);
                    String dumpRecordedAudioDir = pcmExternalFilesDir.getAbsolutePath() + File.separator + "tcg_recorded_audios";
                    File dir = new File(dumpRecordedAudioDir);
                    try {
                        if (!dir.exists() && !FileUtils.mkdirs(dir)) {
                            LogUtils.e(TAG, "createFactoryOptionsBuilder() mkdirs fail. dumpRecordedAudioDir=" + dumpRecordedAudioDir);
                        } else {
                            // The file is named by the current millisecond, so each client gets
                            // its own dump file. recordedAudioDumpStream stays null when the directory
                            // or the file cannot be created.
                            recordedAudioDumpStream = new FileOutputStream(dumpRecordedAudioDir + '/' + System.currentTimeMillis() + ".pcm");
                        }
                    } catch (FileNotFoundException e) {
                        LogUtils.e(TAG, "createFactoryOptionsBuilder() mkdirs fail. dumpRecordedAudioDir=" + dumpRecordedAudioDir);
                    }

                    // The samples callback is installed even when the dump stream could not be
                    // opened. In that case recordedAudioDumpStream is null.
                    admBuilder.setSamplesReadyCallback(new AudioRecordSamplesListener(PeerConnectionClient.this));
                }
                audioDeviceModule = admBuilder.createAudioDeviceModule();

                final PeerConnectionFactory.Builder builder = PeerConnectionFactory.builder();
                builder.setAudioDeviceModule(audioDeviceModule);

                VideoDecoderFactoryBase vDecoderFactory;
                VideoFrameBufferCallback callback = options.videoFrameBufferCallback;
                // A frame-buffer callback takes priority over enableHwDecode. Hardware or software
                // decoding is chosen only when no callback is given.
                if (callback != null) {
                    vDecoderFactory = new CallbackVideoDecoderFactory(callback);
                } else {
                    if (options.enableHwDecode) {
                        vDecoderFactory = new DefaultVideoDecoderFactory(TcrSdkPlugin.getVideoDecoderEglBaseContext());
                    } else {
                        vDecoderFactory = new SoftwareVideoDecoderFactory();
                    }
                }
                // Whichever factory was chosen, it gets the same decoder observer.
                vDecoderFactory.setDecoderObserver(new DecoderObserverImpl());

                final DefaultVideoEncoderFactory vEncoderFactory = new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(),
                        true /* enableIntelVp8Encoder */, false /* enableH264HighProfile */);
                peerConnectionFactory = builder.setOptions(null)
                        .setVideoEncoderFactory(vEncoderFactory)
                        .setVideoDecoderFactory(vDecoderFactory)
                        .createPeerConnectionFactory();

                // Created with no ICE servers.
                final PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(Collections.emptyList());
                // Caps the audio jitter buffer at 20 packets and enables fast acceleration.
                rtcConfig.audioJitterBufferMaxPackets = 20;
                rtcConfig.audioJitterBufferFastAccelerate = true;
                // Bundles all media onto one transport and uses unified-plan SDP semantics, under
                // which the transceivers below are added.
                rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
                rtcConfig.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;
                rtcConfig.enableImplicitRollback = true;
                peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig, peerConnectionObserver);
                // One video and one audio transceiver are added up front, before any description
                // is exchanged. The first local description therefore carries both media sections.
                videoTransceiver = peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
                audioTransceiver = peerConnection.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
            }
        });
    }

    /**
     * Builds the field-trial string by appending name/value/ pairs. For example,
     * softDecodingThreadNum 4 adds "WebRTC-SoftDecodingThread/4/". Zero or the default -1 adds
     * nothing.
     */
    private PeerConnectionFactory.InitializationOptions.Builder createFactoryOptionsBuilder(Options options) {
        String webrtcFieldTrail = "WebRTC-VideoJitterBufferMaxDelayMs/1000/WebRTC-ForceFastRender/Enabled/WebRTC-SEI-Callback/Enabled/";
        if (options.softDecodingThreadNum > 0) {
            webrtcFieldTrail += "WebRTC-SoftDecodingThread/" + options.softDecodingThreadNum + "/";
        }
        // The dump directory is only logged if it cannot be created. The trial is still appended
        // with that path.
        if (options.enableDumpStream) {
            File externalFilesDir = HostEnvironment.context.getExternalFilesDir(null);
            String dumpStreamDir = externalFilesDir.getAbsolutePath() + File.separator + "tcg_streams";
            File dir = new File(dumpStreamDir);
            if (!dir.exists() && !FileUtils.mkdirs(dir)) {
                LogUtils.e(TAG, "createFactoryOptionsBuilder() mkdirs fail. dumpStreamDir=" + dumpStreamDir);
            }
            // The trial string uses '/' as its separator, so the path's slashes are swapped for
            // ';'. Otherwise the path would split the value into extra fields.
            webrtcFieldTrail += "WebRTC-DecoderDataDumpDirectory/" + dumpStreamDir.replace("/", ";") + "/";
        }
        if (options.enableLowLegacyRendering) {
            webrtcFieldTrail += "WebRTC-Video-Low-Playout-Delay/Enabled/";
        }

        PeerConnectionFactory.InitializationOptions.Builder builder = PeerConnectionFactory.InitializationOptions.builder(HostEnvironment.context)
                .setFieldTrials(webrtcFieldTrail);
        LogUtils.d(TAG, "createFactoryOptionsBuilder() fieldTrails=" + webrtcFieldTrail);
        // Writes a default logger back into the caller's Options when it has been set to null.
        if (options.webrtcLogger == null) {
            options.webrtcLogger = new WebrtcLoggerImpl();
        }
        // Log level 3 maps to INFO, 2 maps to VERBOSE, and any other value falls back to WARNING.
        switch (LogSettings.getLogLevel()) {
            case 3:
                builder.setInjectableLogger(options.webrtcLogger, Logging.Severity.LS_INFO);
                break;
            case 2:
                builder.setInjectableLogger(options.webrtcLogger, Logging.Severity.LS_VERBOSE);
                break;
            default:
                builder.setInjectableLogger(options.webrtcLogger, Logging.Severity.LS_WARNING);
                break;
        }
        // A custom loader is installed only when a non-empty library path is given. Otherwise the
        // builder keeps its default loading.
        if (!TextUtils.isEmpty(options.libraryPath)) {
            LibraryPathLoader loader = new LibraryPathLoader(options.libraryPath);
            builder.setNativeLibraryLoader(loader);
        }
        return builder;
    }


    /**
     * Returns the first device with the requested facing whose capturer could be created, skipping
     * devices that return null. It returns null when none match, including for an empty device
     * list.
     */
    public static VideoCapturer createCameraCapturer(CameraEnumerator enumerator, boolean useFrontCapturer) {
        final String[] deviceNames = enumerator.getDeviceNames();

        if (useFrontCapturer) {
            // Try to find a front facing camera
            for (String deviceName : deviceNames) {
                if (enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        } else {
            // Try to find a back facing camera
            for (String deviceName : deviceNames) {
                if (!enumerator.isFrontFacing(deviceName)) {
                    CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                    if (videoCapturer != null) {
                        return videoCapturer;
                    }
                }
            }
        }
        LogUtils.w(TAG, "Desire camera not found, front:" + useFrontCapturer);
        return null;
    }

    /**
     * Static helper that stores the flag on the given client and echoes it back.
     */
    public static boolean setAudioReady(PeerConnectionClient client, boolean audioReady) {
        client.audioReady = audioReady;
        return audioReady;
    }

    /**
     * Reads the map directly on the caller's thread. It returns null for an unknown label, and it
     * also returns null if the channel's creation task has not run yet.
     */
    public DataChannel.State getDataChannelState(String label) {
        DataChannel channel = dataChannels.get(label);
        if (channel == null) {
            LogUtils.w(TAG, "getDataChannelState() label=" + label + " channel null");
            return null;
        }
        return channel.state();
    }

    public void sendData(final String label, final ByteBuffer buffer) {
        // The empty-buffer check runs on the caller's thread. The buffer itself is used later on
        // EXECUTOR, so its position and limit must not change before the task runs.
        if (buffer == null || !buffer.hasRemaining()) {
            LogUtils.w(TAG, "send() label=" + label + " buffer empty");
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (hasStopped) {
                    LogUtils.w(TAG, "send() mHasStop");
                    return;
                }
                DataChannel dataChannel = dataChannels.get(label);
                if (dataChannel == null) {
                    LogUtils.w(TAG, "send() label=" + label + " channel null");
                    return;
                }
                dataChannel.send(new DataChannel.Buffer(buffer, false));
            }
        });
    }

    /**
     * Creation is queued. The channel cannot be found by label, through sendData or
     * getDataChannelState, until this task has run.
     */
    public void createDataChannel(final String label, final DataChannel.Observer dataChannelObserver) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (hasStopped) {
                    LogUtils.w(TAG, "createDataChannelInner() mHasStop");
                    return;
                }
                // A second request with the same label is dropped, and its observer is never
                // registered.
                if (dataChannels.containsKey(label)) {
                    LogUtils.w(TAG, "createDataChannelInner() label=" + label + " already exists.");
                    return;
                }
                LogUtils.i(TAG, "createDataChannelInner() label=" + label);
                DataChannel dataChannel = peerConnection.createDataChannel(label, new DataChannel.Init());
                dataChannel.registerObserver(dataChannelObserver);
                dataChannels.put(label, dataChannel);
                // The observer is registered after creation. If the channel is already OPEN,
                // onStateChange is called by hand so the open state is not missed.
                if (dataChannel.state() == DataChannel.State.OPEN) {
                    dataChannelObserver.onStateChange();
                }
            }
        });
    }

    /**
     * Must be called after construction. Its task runs after the init task, so peerConnection is
     * already set when it runs.
     */
    public void setRemoteDescription(final SessionDescription sdp) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (hasStopped) {
                    LogUtils.w(TAG, "setRemoteDescriptionInner() mHasStop");
                    return;
                }
                LogUtils.i(TAG, "setRemoteDescriptionInner() sdp=" + sdp);
                // Stored first so onSetSuccess can see that this completion is for a remote
                // description.
                remoteDescription = sdp;
                peerConnection.setRemoteDescription(sdpObserver, sdp);
            }
        });
    }

    public void setRemoteVideoSink(VideoSink videoSink) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if (hasStopped) {
                    LogUtils.w(TAG, "setRemoteVideoSinkInner() mHasStop");
                    return;
                }
                // With no remote track yet, the sink is only cached, and onTrack attaches it
                // later. A null argument in this state clears the cache.
                if (remoteVideoTrack == null) {
                    remoteVideoSink = videoSink;
                    LogUtils.i(TAG, "setRemoteVideoSinkInner() cache");
                    return;
                } else if (remoteVideoSink != null) {
                    remoteVideoTrack.removeSink(remoteVideoSink);
                    LogUtils.i(TAG, "setRemoteVideoSinkInner() remove");
                }
                if (videoSink == null) {
                    return;
                }
                remoteVideoTrack.addSink(videoSink);
                remoteVideoSink = videoSink;
                LogUtils.i(TAG, "setRemoteVideoSinkInner() add");
            }
        });
    }

    public void stop() {
        // Teardown runs as a queued task, after any work already posted.
        EXECUTOR.execute(new StopInnerTask(this));
    }

    /**
     * Runs on the caller's thread, not on EXECUTOR. A null sink clears the config.
     */
    public void setAudioSink(AudioSink audioSink) {
        manager.sinkConfig = audioSink == null ? null : new AudioTrackManager.AudioSinkConfig(audioSink, false);
    }

    public void setEnableAudioTrackPlaying(boolean enable) {
        // Also set directly on the caller's thread.
        manager.writeEnabled = enable;
    }

    public void setEnableLocalAudioTrack(boolean enable, boolean createTrackIfMissing) {
        EXECUTOR.execute(new LocalAudioTrackUpdater(this, enable, createTrackIfMissing));
    }

    public void setEnableLocalVideoTrack(boolean enable, boolean createTrackIfMissing) {
        EXECUTOR.execute(new LocalVideoTrackUpdater(this, enable, createTrackIfMissing));
    }

    public void setLocalVideoProfile(final VideoProfile profile) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                videoProfile = profile;
                // A running camera switches to the new size and rate at once.
                if (!hasStopped && videoCapturer != null) {
                    videoCapturer.changeCaptureFormat(profile.width, profile.height, profile.fps);
                }
            }
        });
    }

    /**
     * The map of enabled states is handed to the task as is and read later on EXECUTOR.
     */
    public void enableRemoteAudio(Map<String, Boolean> enabledStates) {
        EXECUTOR.execute(new EnableRemoteAudioTask(this, enabledStates));
    }

    /**
     * Sets the volume of every remote audio track whose id passes the filter. Tracks that arrive
     * later through onTrack keep their own volume.
     */
    public void setRemoteAudioPlayProfile(final TrackLookup.Filter filter, final float volume) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (Map.Entry<String, AudioTrack> entry : remoteAudioTracks.entrySet()) {
                    if (filter.accept(entry.getKey())) {
                        entry.getValue().setVolume(volume);
                    }
                }
            }
        });
    }

    public void sendCustomAudioData(ByteBuffer audio, long timestampMs) {
        // Reads the volatile field once, so the null check and the call use the same module. Audio
        // sent before initialization finishes is dropped.
        JavaAudioDeviceModule adm = audioDeviceModule;
        if (adm != null) {
            adm.sendCustomAudioData(audio, timestampMs);
        }
    }

    /**
     * Peer connection events.
     */
    public interface PeerConnectionEvents {
    }

    /**
     * Only set operations are handled. onCreateSuccess and onCreateFailure do nothing, because
     * descriptions are produced through setLocalDescription(observer) rather than a create call.
     */
    public class SdpObserverImpl implements SdpObserver {
        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
        }

        @Override
        public void onSetSuccess() {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (hasStopped) {
                        LogUtils.w(TAG, "onSetSuccessInner() mHasStop");
                        return;
                    }
                    LogUtils.d(TAG, "onSetSuccessInner() RemoteNull=" + (remoteDescription == null));
                    // A null remoteDescription means this success belongs to a local set, for
                    // example from onRenegotiationNeeded or the answer step below. The local SDP
                    // is fetched, given stereo and handed to the session.
                    if (remoteDescription == null) {
                        // We've just set our local SDP so time to send it.
                        LogUtils.d(TAG, "Local SDP set successfully");
                        SessionDescription localDescription = peerConnection.getLocalDescription();
                        onLocalDescription((TcrSessionImpl) observer, addStereoToSdp(localDescription));
                    } else {
                        LogUtils.d(TAG, "remote SDP set successfully");
                        // After a remote answer or provisional answer, the negotiation is
                        // complete, so the session is only told the remote SDP is set.
                        if (remoteDescription.type == SessionDescription.Type.ANSWER
                                || remoteDescription.type == SessionDescription.Type.PRANSWER) {
                            ((TcrSessionImpl) observer).onRemoteSdpSet();
                        } else {
                            // A remote offer needs an answer. The call passes no description, so
                            // peerConnection produces the local one, and its success returns
                            // through this method on the local branch.
                            peerConnection.setLocalDescription(sdpObserver);
                            ((TcrSessionImpl) observer).onRemoteSdpSet();
                        }

                        // Cleared so the next onSetSuccess, from the local answer, is treated as
                        // local.
                        remoteDescription = null;
                    }
                }
            });
        }

        @Override
        public void onCreateFailure(String s) {
        }

        @Override
        public void onSetFailure(final String error) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (hasStopped) {
                        LogUtils.w(TAG, "onSetFailure() mHasStop");
                        return;
                    }
                    String message = "setSDP error: " + error;
                    ((TcrSessionImpl) observer).notifyError(104007, "onPeerConnectionError() " + message);
                }
            });
        }
    }

    /**
     * Reports connection states, starts renegotiation and collects remote tracks. Each callback
     * re-posts its work to EXECUTOR.
     */
    public final class RemoteEventHandler extends LoggingPeerConnectionObserver {

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            super.onConnectionChange(newState);
            // Logged on the callback thread before the stop check, so state changes are reported
            // even after stop.
            MetricsReporter.EventReporter.INSTANCE.reportLog("PeerConnectionClient onConnectionChange() " + newState);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (hasStopped) {
                        LogUtils.w(TAG, "onConnectionChangeInner() mHasStop");
                        return;
                    }
                    if (observer == null) {
                        LogUtils.i(TAG, "onConnectionChangeInner() mObserver=null newState=" + newState);
                        return;
                    }
                    // CONNECTING is ignored. DISCONNECTED, FAILED and CLOSED are all treated the
                    // same, as a disconnection.
                    switch (newState) {
                        case CONNECTING:
                            break;
                        case CONNECTED:
                            onConnected((TcrSessionImpl) observer);
                            break;
                        case DISCONNECTED:
                        case FAILED:
                        case CLOSED:
                            onDisconnection((TcrSessionImpl) observer);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public void onRenegotiationNeeded() {
            super.onRenegotiationNeeded();
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (hasStopped) {
                        LogUtils.w(TAG, "onRenegotiationNeeded() mHasStop");
                        return;
                    }
                    LogUtils.i(TAG, "onRenegotiationNeeded() setLocalDescription");
                    // The local description completes in SdpObserverImpl.onSetSuccess. There
                    // remoteDescription is null, so the result goes to onLocalDescription.
                    peerConnection.setLocalDescription(sdpObserver);
                }
            });
        }

        @Override
        public void onTrack(final RtpTransceiver transceiver) {
            super.onTrack(transceiver);
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    if (hasStopped) {
                        LogUtils.w(TAG, "onTrackInner() mHasStop");
                        return;
                    }
                    // A first-packet observer is attached to the receiver of every new track,
                    // audio and video alike.
                    RtpFirstPacketObserver observer = new RtpFirstPacketObserver(RemoteEventHandler.this);
                    transceiver.getReceiver().SetObserver(observer);
                    MediaStreamTrack mediaStreamTrack = transceiver.getReceiver().track();
                    if (mediaStreamTrack instanceof VideoTrack) {
                        // A newer video track replaces the stored one. A sink cached by
                        // setRemoteVideoSink is attached here.
                        remoteVideoTrack = (VideoTrack) mediaStreamTrack;
                        if (remoteVideoSink != null) {
                            remoteVideoTrack.addSink(remoteVideoSink);
                            LogUtils.i(TAG, "onTrackInner() addSink");
                        }
                    }
                    if (mediaStreamTrack instanceof AudioTrack) {
                        String localAudioTrackId = mediaStreamTrack.id();
                        // Tracks are keyed by id, so a repeated id replaces the earlier entry.
                        remoteAudioTracks.put(localAudioTrackId, (AudioTrack) mediaStreamTrack);
                        LogUtils.i(TAG, "onTrackInner() mRemoteAudioTracks.put() trackId=" + localAudioTrackId);
                        // Counts '|' characters in the id. For example, "a|b" gives 1 and passes,
                        // while "a|b|c" gives 2 and is logged as an error. Either way the track is
                        // kept.
                        int count = 0;
                        if (!TextUtils.isEmpty(localAudioTrackId)) {
                            for (int i = 0; i < localAudioTrackId.length(); ++i) {
                                if ('|' == localAudioTrackId.charAt(i))
                                    ++count;
                            }
                            if (count > 1) {
                                LogUtils.e(TAG, "onTrackInner() trackId:" + localAudioTrackId + " unexpected");
                            }
                        }
                    }

                }
            });
        }
    }

    /**
     * Appends ";stereo=1" to the first line containing "a=fmtp:111" and leaves the other lines as
     * they are. For example, "a=fmtp:111 minptime=10" becomes "a=fmtp:111 minptime=10;stereo=1".
     * The lines are joined back with CRLF, so the result always ends with "\r\n".
     */
    private SessionDescription addStereoToSdp(final SessionDescription sdp) {
        String description = sdp.description;
        String[] lines = description.split("\r\n");
        for (int index = 0; index < lines.length; ++index) {
            String line = lines[index];
            if (line.contains("a=fmtp:111")) {
                line += ";stereo=1";
                lines[index] = line;
                break;
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String line : lines) {
            builder.append(line).append("\r\n");
        }
        description = builder.toString();
        return new SessionDescription(sdp.type, description);
    }

    // Hands the local SDP to the session according to the ordinal of its current state.
    private static void onLocalDescription(TcrSessionImpl session, SessionDescription description) {
        String sdpLog = "";
        // Ordinal 0 moves the session to INITED and publishes the SDP. Ordinal 2 sends it as a
        // media ack. Ordinal 4 sends a reconnect request. Any other ordinal only logs a warning
        // and reports an empty sdpLog.
        switch (session.state.ordinal()) {
            case 0:
                sdpLog = "init() set local offer:" + SdpUtils.formatForLog(description.description);
                // The state change and the notification are done under stateLock, so other holders
                // of the lock see INITED and the event together.
                synchronized (session.stateLock) {
                    LogUtils.i("TcrSessionImpl", "onLocalDescription() mState=" + session.state + " change to INITED");
                    session.state = TcrSessionImpl.SessionState.INITED;
                    String sdpJson = SdpUtils.toJson(description, session.sdpOptions);
                    session.notifyObservers(TcrSession.Event.STATE_INITED,
                            Base64.encodeToString(sdpJson.getBytes(CharsetUtils.CHARSET), Base64.NO_WRAP));
                }
                break;
            case 2:
                // An OFFER here is sent as a client ack. Anything else, such as the answer
                // produced after a remote offer, is sent as a server ack. No response callback is
                // passed in either case.
                if (description.type == SessionDescription.Type.OFFER) {
                    sdpLog = "SendMediaAck set local offer:" + SdpUtils.formatForLog(description.description);
                    session.dataChannelManager.sendRequest(new ClientMediaAck(description.description), null);
                } else {
                    sdpLog = "receive ServerMediaAck set local answer:" + SdpUtils.formatForLog(description.description);
                    LogUtils.d("TcrSessionImpl", "send answer to  webrtc.");
                    session.dataChannelManager.sendRequest(new ServerMediaAck(description.description), null);
                }
                break;
            case 4:
                // When the reconnection check returns true, the method returns at once, and
                // nothing is logged or reported for this description.
                if (session.checkStateDuringReconnection("checkReconnect() createAndSetLocalDescription()")) {
                    return;
                }
                sdpLog = "reconnect set local offer:" + SdpUtils.formatForLog(description.description);
                // tcrJ selects between the two reconnect endpoints.
                if (session.tcrJ) {
                    requestReconnectJetson(session, description);
                } else {
                    requestReconnect(session, description);
                }
                break;
            default:
                LogUtils.w("TcrSessionImpl", "createAndSetSdp in an unexpected state!");
                break;
        }
        LogUtils.d("TcrSessionImpl[SDP]", sdpLog);
        MetricsReporter.EventReporter.INSTANCE.reportLog(sdpLog);
    }

    /**
     * Each attempt rotates the request id. A fresh UUID is stored in serverSession, and every
     * occurrence of the old id in planMeta.streamUrl is replaced with it before the URL is sent.
     */
    private static void requestReconnectJetson(TcrSessionImpl session, SessionDescription description) {
        ServerSession serverSession = session.serverSession;
        LogUtils.i("TcrSessionImpl", "jetson reconnecting");
        String sessionId = serverSession.planMeta.sessionId;
        String oldRequestId = serverSession.requestID;
        String newRequestId = serverSession.requestID = UUID.randomUUID().toString();
        PlanMeta planMeta = serverSession.planMeta;
        planMeta.streamUrl = planMeta.streamUrl.replace(oldRequestId, newRequestId);
        JSONObject body = new JSONObject();
        JSONObject localSdp = new JSONObject();
        try {
            localSdp.put("type", "offer");
            String sdpJson = SdpUtils.toJson(description, session.sdpOptions);
            // Only the "sdp" field of the JSON is reused, and type is set to "offer" explicitly.
            localSdp.put("sdp", new JSONObject(sdpJson).get("sdp"));
            body.put("streamurl", "webrtc://stream.example/cloudgame?" + serverSession.planMeta.streamUrl);
            body.put("sessionid", sessionId);
            body.put("localsdp", localSdp);
        } catch (JSONException e) {
            LogUtils.e("TcrSessionImpl", "requestReconnectJetson() e=" + e.getMessage());
            session.onReconnectFailure("requestReconnectJetson() request e=" + e.getMessage());
            return;
        }
        ReconnectJetsonListener listener = new ReconnectJetsonListener(session, serverSession);
        ReconnectJetsonErrorListener errorListener = new ReconnectJetsonErrorListener(session);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                serverSession.serverIp + "/webrtc/v1/pullstream", body, listener, errorListener);
        // Volley retry policy: a 12.5 s initial timeout, up to 3 retries, and a backoff multiplier
        // of 1.0, so every attempt keeps the same timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(12500, 3, 1.0F));
        TcrSdkPlugin.getRequestQueue().add(request);
    }

    /**
     * Posts the local SDP JSON to the reconnect URL. Success and failure are handled by the
     * listener pair.
     */
    private static void requestReconnect(TcrSessionImpl session, SessionDescription description) {
        ServerSession serverSession = session.serverSession;
        String url = getReconnectUrl(serverSession.serverIp, serverSession.serverPort, session.token,
                serverSession.userID);
        // An empty result from getReconnectUrl, caused by a missing ip, port or token or a failed
        // encoding, ends the attempt as a reconnect failure without any request.
        if (TextUtils.isEmpty(url)) {
            LogUtils.e("TcrSessionImpl", "requestReconnect() url=null");
            session.onReconnectFailure("requestReconnect() url empty.");
            return;
        }
        // The token is masked with *** before the URL is logged.
        LogUtils.i("TcrSessionImpl", "requestReconnect() url=" + url.replace(session.token, "***"));
        ReconnectListener listener = new ReconnectListener(session);
        ReconnectErrorListener errorListener = new ReconnectErrorListener(session);
        String body = SdpUtils.toJson(description, session.sdpOptions);
        RequestQueue requestQueue = TcrSdkPlugin.getRequestQueue();
        StringRequest request = new BodyRequest(session, requestQueue, Request.Method.POST, url, listener,
                errorListener, body);
        // A 5 s timeout with up to 3 retries, shorter than the tcrJ path's 12.5 s.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
        TcrSdkPlugin.getRequestQueue().add(request);
    }

    /**
     * Only userId is URL-encoded, for example "a b" becomes "a+b". Host, port and token are
     * inserted as given, and the formatted URL is passed through HostEnvironment.url.
     */
    private static String getReconnectUrl(String serverIp, String serverPort, String token, String userId) {
        try {
            userId = URLEncoder.encode(userId, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtils.e("TcrSessionImpl", "encode:" + userId + " failed:" + e.getMessage());
            return null;
        }
        if (TextUtils.isEmpty(serverIp)) {
            LogUtils.e("TcrSessionImpl", "getReconnectUrl() serverIp=null");
            return null;
        }
        if (TextUtils.isEmpty(serverPort)) {
            LogUtils.e("TcrSessionImpl", "getReconnectUrl() serverPort=" + serverPort);
            return null;
        }
        if (TextUtils.isEmpty(token)) {
            LogUtils.e("TcrSessionImpl", "getReconnectUrl() token=" + token);
            return null;
        }
        return HostEnvironment.url(String.format("https://gateway.example/reconnect?host=%s&port=%s&token=%s&uid=%s",
                serverIp, serverPort, token, userId));
    }

    private static void onConnected(TcrSessionImpl session) {
        synchronized (session.stateLock) {
            // Only INITED and RECONNECTING may become CONNECTED. Any other state is logged and
            // left unchanged, and the timing and pointer steps are skipped.
            if (session.state == TcrSessionImpl.SessionState.INITED) {
                LogUtils.i("TcrSessionImpl", "onConnected() mState=" + session.state + " change to CONNECTED");
            } else if (session.state == TcrSessionImpl.SessionState.RECONNECTING) {
                // Cancelled without interrupting a run already in progress. The future is then
                // cleared so onDisconnection can schedule a fresh task later.
                session.reconnectFuture.cancel(false);
                session.reconnectFuture = null;
                LogUtils.i("TcrSessionImpl", "onConnected() mState=" + session.state + " change to CONNECTED");
            } else {
                LogUtils.e("TcrSessionImpl", "onConnected() unexpected mState=" + session.state);
                return;
            }
            session.state = TcrSessionImpl.SessionState.CONNECTED;
            session.connectedTimeMillis = SystemClock.elapsedRealtime();
            session.notifyIfConnectedAndChannelOpen();
            session.afterConnected();
        }
        TimeCostRecorder recorder = TimeCostRecorder.Holder.INSTANCE;
        // The connect cost is recorded only once, the first time recorder.connected is false. It
        // is measured in wall-clock milliseconds from SessionStartStatus.startTime.
        if (recorder.connected) {
            LogUtils.d("TimeCost", "onConnected() mConnected=true");
        } else {
            long cost = System.currentTimeMillis() - SessionStartStatus.getInstance().startTime;
            LogUtils.i("TimeCost", "Peer Connected cost: " + cost);
            MetricsHolder.getInstance().perfValues.connectTime = cost;
            recorder.connected = true;
        }
        // An empty property sends nothing. "true" enables the remote pointer, and any other
        // non-empty value, such as "1", sends a disable command.
        String remotePointer = PropertyUtils.getQuickly("log.tag.tcr.enable-remote-pointer", "");
        if (!TextUtils.isEmpty(remotePointer)) {
            boolean enable = "true".equals(remotePointer);
            // With tcrJ set, the pointer command is not sent.
            if (session.tcrJ) {
                LogUtils.w("TcrSessionImpl", "mobileCmdPointer() is not supported.");
                return;
            }
            session.dataChannelManager.sendRequest(new MobilePointerCmd(enable), null);
        }
    }

    private static void onDisconnection(TcrSessionImpl session) {
        synchronized (session.stateLock) {
            // Only a CONNECTED session goes through full disconnection handling. RECONNECTING just
            // becomes PENDING_RECONNECT, INITED raises error 104007, and CLOSED or any other state
            // is only logged.
            if (session.state != TcrSessionImpl.SessionState.CONNECTED) {
                if (session.state == TcrSessionImpl.SessionState.CLOSED) {
                    LogUtils.i("TcrSessionImpl", "onDisconnection() mState=" + session.state);
                } else if (session.state == TcrSessionImpl.SessionState.RECONNECTING) {
                    LogUtils.i("TcrSessionImpl",
                            "onDisconnection() mState=" + session.state + " change to PENDING_RECONNECT");
                    session.state = TcrSessionImpl.SessionState.PENDING_RECONNECT;
                } else if (session.state == TcrSessionImpl.SessionState.INITED) {
                    session.notifyError(104007, "onDisconnection() unexpected mState=" + session.state);
                } else {
                    LogUtils.e("TcrSessionImpl", "onDisconnection() unexpected mState=" + session.state);
                }
                return;
            }
            LogUtils.i("TcrSessionImpl", "onDisconnection() mState=" + session.state + " change to PENDING_RECONNECT");
            session.state = TcrSessionImpl.SessionState.PENDING_RECONNECT;
            session.notifyObservers(TcrSession.Event.STATE_RECONNECTING, null);
        }
        // These resets run outside stateLock, after the state has already become
        // PENDING_RECONNECT.
        session.streamStarted = false;
        SessionStateRegistry registry = SessionStateRegistry.Holder.INSTANCE;
        // The shared registry is cleared under its own monitor.
        synchronized (registry) {
            registry.ready = false;
            registry.entries.clear();
        }
        MetricsReporter.EventReporter.INSTANCE.reportMetric("disconnection", 1L);
        // The reconnect task first runs after 1 s and then every 3 s until onConnected cancels it.
        // An existing future is never replaced, so only one schedule runs at a time.
        if (session.reconnectFuture == null) {
            ReconnectTask reconnectTask = new ReconnectTask(session);
            session.reconnectFuture = TaskExecutors.SCHEDULED_EXECUTOR.scheduleAtFixedRate(reconnectTask, 1L, 3L,
                    TimeUnit.SECONDS);
            return;
        }
        LogUtils.e("TcrSessionImpl", "onDisconnection() unexpected mReconnectFuture!=null");
    }

    /**
     * Plain settings holder read once by the constructor's init task.
     */
    public static class Options {

        public PeerConnectionEvents peerConnectionEvents;
        /**
         * Hardware decoding is used only when no videoFrameBufferCallback is set.
         */
        public boolean enableHwDecode = true;
        public Loggable webrtcLogger = new WebrtcLoggerImpl();
        public boolean enableDumpStream = false;
        public boolean enableLowLegacyRendering = false;
        // lib
        public String libraryPath = "";
        /**
         * Values of zero or below leave the soft-decoding thread trial out.
         */
        public int softDecodingThreadNum = -1;
        // audio
        public boolean enableDumpRecordedAudio = false;
        /**
         * Used only when enableCustomAudioCapture is true, and then applied to the audio device
         * module together with useStereoInput.
         */
        public int inputSampleRate;
        public boolean useStereoInput;
        public boolean enableCustomAudioCapture;
        public VideoFrameBufferCallback videoFrameBufferCallback;

        public static PeerConnectionEvents getPeerConnectionEvents(Options options) {
            return options.peerConnectionEvents;
        }

        @Override
        public String toString() {
            return "Builder{" +
                    ", enableHwDecode=" + enableHwDecode +
                    ", webrtcLogger=" + webrtcLogger +
                    ", enableDumpStream=" + enableDumpStream +
                    ", enableDumpRecordedAudio=" + enableDumpRecordedAudio +
                    ", libraryPath='" + libraryPath + '\'' +
                    ", softDecodingThreadNum=" + softDecodingThreadNum +
                    ", videoFrameBufferCallback=" + videoFrameBufferCallback +
                    ", enableLowLegacyRendering=" + enableLowLegacyRendering +
                    ", peerConnectionEvents=" + peerConnectionEvents +
                    '}';
        }
    }
}
