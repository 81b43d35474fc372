/*
 * Runs a remote streaming session on top of a peer connection client. start() takes a Base64
 * server session, records it as metrics parameters and applies its SDP answer. After that, input,
 * media and control requests go out through DataChannelMgr, and replies come back through its
 * listener. The listener routes each message by label to a handler that turns it into TcrSession
 * events for the registered observers. Threads share the volatile state fields and stateLock, and
 * most outgoing calls are dropped unless the state is CONNECTED and the data channels are open.
 * doStop moves the session to CLOSED once, notifies observers, then tears down the client,
 * metrics, monitors and caches.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.PropertyUtils;
import com.tencent.component.utils.ThreadUtils;
import com.tencent.tcr.sdk.api.AsyncCallback;
import com.tencent.tcr.sdk.api.AudioSink;
import com.tencent.tcr.sdk.api.CustomDataChannel;
import com.tencent.tcr.sdk.api.Gamepad;
import com.tencent.tcr.sdk.api.Keyboard;
import com.tencent.tcr.sdk.api.LoginHelper;
import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.TcrSessionConfig;
import com.tencent.tcr.sdk.api.TouchScreen;
import com.tencent.tcr.sdk.api.VideoSink;
import com.tencent.tcr.sdk.api.data.CursorImageInfo;
import com.tencent.tcr.sdk.api.data.CursorState;
import com.tencent.tcr.sdk.api.data.MultiUser;
import com.tencent.tcr.sdk.api.data.MultiUserSeatInfo;
import com.tencent.tcr.sdk.api.data.RemoteDesktopInfo;
import com.tencent.tcr.sdk.api.data.RoleApplyInfo;
import com.tencent.tcr.sdk.api.data.ScreenConfig;
import com.tencent.tcr.sdk.api.data.StatsInfo;
import com.tencent.tcr.sdk.hide.Range;
import com.tencent.tcr.sdk.hide.TcrRemoteSession;
import com.tencent.tcr.sdk.hide.ViewPort;
import com.tencent.tcr.sdk.plugin.bean.AckGuestApplyResp;
import com.tencent.tcr.sdk.plugin.bean.AckMicStatus;
import com.tencent.tcr.sdk.plugin.bean.AckSyncSeatInfoResp;
import com.tencent.tcr.sdk.plugin.bean.ApplySeatChangeAck;
import com.tencent.tcr.sdk.plugin.bean.AutoLoginResp;
import com.tencent.tcr.sdk.plugin.bean.ClientMediaAck;
import com.tencent.tcr.sdk.plugin.bean.CursorAck;
import com.tencent.tcr.sdk.plugin.bean.CursorData;
import com.tencent.tcr.sdk.plugin.bean.CursorStateResponse;
import com.tencent.tcr.sdk.plugin.bean.DesktopRes;
import com.tencent.tcr.sdk.plugin.bean.DisconnectResponse;
import com.tencent.tcr.sdk.plugin.bean.EventBase;
import com.tencent.tcr.sdk.plugin.bean.GamePadAxis;
import com.tencent.tcr.sdk.plugin.bean.GamePadEvent;
import com.tencent.tcr.sdk.plugin.bean.GamePadTrigger;
import com.tencent.tcr.sdk.plugin.bean.HeartBeatRequest;
import com.tencent.tcr.sdk.plugin.bean.HeartBeatResponse;
import com.tencent.tcr.sdk.plugin.bean.KeyBoardEvent;
import com.tencent.tcr.sdk.plugin.bean.KmRemoteDeviceEnv;
import com.tencent.tcr.sdk.plugin.bean.MetricSigKey;
import com.tencent.tcr.sdk.plugin.bean.MicStatusResp;
import com.tencent.tcr.sdk.plugin.bean.MouseDeltaMove;
import com.tencent.tcr.sdk.plugin.bean.MouseKey;
import com.tencent.tcr.sdk.plugin.bean.MouseMove;
import com.tencent.tcr.sdk.plugin.bean.MouseScroll;
import com.tencent.tcr.sdk.plugin.bean.PasteTextConfig;
import com.tencent.tcr.sdk.plugin.bean.RttDetection;
import com.tencent.tcr.sdk.plugin.bean.SeatChangeAck;
import com.tencent.tcr.sdk.plugin.bean.SeatChangeResp;
import com.tencent.tcr.sdk.plugin.bean.ServerMediaAck;
import com.tencent.tcr.sdk.plugin.bean.ServerSession;
import com.tencent.tcr.sdk.plugin.bean.StreamProfileConfig;
import com.tencent.tcr.sdk.plugin.bean.SvEvent;
import com.tencent.tcr.sdk.plugin.bean.SwitchIme;
import com.tencent.tcr.sdk.plugin.bean.TouchEvent;
import com.tencent.tcr.sdk.plugin.bean.VideoProfile;
import com.tencent.tcr.sdk.plugin.bean.VideoTransConfig;
import com.tencent.tcr.sdk.plugin.constant.PerfValue;
import com.tencent.tcr.sdk.plugin.constant.PlatformType;
import com.tencent.tcr.sdk.plugin.debug.DebugViewManager;
import com.tencent.tcr.sdk.plugin.debug.DebugViewUpdater;
import com.tencent.tcr.sdk.plugin.manager.LowFpsDetector;
import com.tencent.tcr.sdk.plugin.manager.MetricsReporter;
import com.tencent.tcr.sdk.plugin.manager.PreferenceHolder;
import com.tencent.tcr.sdk.plugin.utils.JsonUtils;
import com.tencent.tcr.sdk.plugin.utils.SdpUtils;
import com.tencent.tcr.sdk.plugin.utils.TrackLookup;
import com.tencent.tcr.sdk.plugin.webrtc.MetricsHolder;
import com.tencent.tcr.sdk.plugin.webrtc.PeerConnectionClient;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.regex.Pattern;

import org.sylevan.SessionDescription;

/**
 * One object serves as the session and as its mouse, keyboard, gamepad and touch screen. The
 * getMouse/getKeyboard/getTouchScreen/getGamepad accessors hand back this same instance unless
 * tcrJ is set.
 */
public class TcrSessionImpl implements PeerConnectionClient.PeerConnectionEvents, TcrRemoteSession, Mouse, Keyboard, Gamepad, TouchScreen {
    private static final String TAG = "TcrSessionImpl";
    /**
     * Bounds for remote playback volume. setRemoteAudioPlayProfile clamps into this range, so 12.5
     * becomes 10.0 and -1 becomes 0.0.
     */
    public static final Range<Float> volumeRange = new Range<>(.0f, 10.0f);
    /**
     * Lock object for the CLOSED transition in doStop, so that only one caller closes the session
     * and sends STATE_CLOSED.
     */
    public final byte[] stateLock = new byte[0];
    /**
     * Volatile because input calls, data channel callbacks and timer tasks read it from different
     * threads. doStop's check-and-set of CLOSED happens under stateLock.
     */
    public volatile SessionState state = SessionState.INIT;
    /**
     * Holds the last allOpen value reported by DataChannelMgr. isConnectedAndChannelOpen pairs it
     * with state CONNECTED to gate outgoing traffic.
     */
    public volatile boolean dataChannelOpen = false;
    /**
     * The idle detector subtracts this from SystemClock.elapsedRealtime, so it must hold a value
     * from that clock, not wall time.
     */
    public long connectedTimeMillis = 0;
    /**
     * Set from serverSession.isTcrJ() at the end of start. While true, local media, input
     * accessors, paste, pause, resume and restart are refused. Resolution and remote profile
     * changes go out as binary frames, and statsObserver sends no heartbeat.
     */
    public boolean tcrJ;
    public final String sessionId;
    public final TcrSessionConfig config;
    public PeerConnectionClient peerConnectionClient;
    public volatile ServerSession serverSession;
    public final DataChannelMgr dataChannelManager;
    /**
     * Latest token from a valid heartbeat response; handleHbMsg replaces it only when the new one
     * differs.
     */
    public volatile String token;
    public volatile RemoteDesktopInfo remoteDesktopInfo;
    /**
     * Cursor bitmaps keyed by imgKey, so a later "cd" message can name a shape by key alone
     * without resending its image data; doStop clears it.
     */
    public final Map<String, Bitmap> cursorImageCache = new ConcurrentHashMap<>();
    /**
     * Vector synchronizes single calls, but snapshots and check-then-add also lock on the Vector
     * itself, as notifyObservers and addObserver do.
     */
    public final Vector<TcrSession.Observer> observers = new Vector<>();
    /**
     * doStop cancels it with cancel(false), letting a running task finish rather than interrupting
     * it, then clears the field.
     */
    public ScheduledFuture<?> idleFuture;
    public volatile ScheduledFuture<?> reconnectFuture;
    public volatile boolean streamStarted;
    /**
     * Built in the constructor from the config's preferred codec list and remote desktop
     * resolution.
     */
    public final SdpUtils.Options sdpOptions;
    /**
     * Written only by setLocalVideoProfile after its range checks. Null means no profile;
     * setLocalAVConfiguration reapplies it when it is not null.
     */
    public volatile VideoProfile localVideoProfile = null;
    public volatile boolean localVideoEnabled;
    public volatile boolean localAudioEnabled;
    /**
     * Volume per user id, where the key "" covers every track the empty-id filter in
     * applyAudioVolume accepts. Entries stay so setLocalAVConfiguration can apply them again to a
     * new connection.
     */
    public final Map<String, Float> remoteAudioVolumes = new ConcurrentHashMap<>();
    /**
     * Last environment received on the "km" label; handleKMPc drops any message equal to it.
     */
    public KmRemoteDeviceEnv kmRemoteDeviceEnv;
    /**
     * Installed as the client's remote sink in the constructor. setVideoSink and
     * setWebrtcVideoSink change its targets without touching the client, and doStop detaches it.
     */
    public final VideoSinkDispatcher videoSinkHolder = new VideoSinkDispatcher();
    /**
     * Registered with MetricsHolder in the constructor and removed in doStop. Each update carries
     * a PerfValue and fans it out to the low-fps detector, the metrics reporter, observers, the
     * server heartbeat and the debug view.
     */
    public final java.util.Observer statsObserver = new java.util.Observer() {
        @Override
        public void update(Observable observable, Object arg) {
            PerfValue perfValue = (PerfValue) arg;
            LowFpsDetector.getInstance().onFpsUpdate(perfValue.getFps());
            MetricsReporter.getInstance().recordParams(perfValue.toMap());
            // Copies the internal PerfValue fields into the public StatsInfo type that observers
            // receive as CLIENT_STATS.
            StatsInfo statsInfo = new StatsInfo(perfValue.cpu, perfValue.gpu, perfValue.getFps(), perfValue.rawRtt,
                    perfValue.bitrate, perfValue.audioBitrate, perfValue.videoBitrate, perfValue.audioBitrateSent,
                    perfValue.videoBitrateSent, perfValue.packetsLost, perfValue.freezeCount, perfValue.freezeDuration,
                    perfValue.decodeMs, perfValue.packetsReceived, perfValue.framesDecoded, perfValue.framesDropped,
                    perfValue.framesReceived, perfValue.nackCount, perfValue.codecName);
            notifyObservers(TcrSession.Event.CLIENT_STATS, statsInfo);
            // When tcrJ is false, each stats tick also serves as a heartbeat on the "hb" label.
            // handleHbMsg handles the reply and derives rtt from the echoed timestamp.
            if (!tcrJ) {
                HeartBeatRequest request = new HeartBeatRequest();
                // Wall-clock time; handleHbMsg subtracts the echoed value from
                // System.currentTimeMillis, so both ends of the rtt come from the same clock.
                request.timestamp = System.currentTimeMillis();
                request.fps = String.valueOf(perfValue.getFps());
                request.rtt = perfValue.rtt;
                request.delay = String.valueOf(perfValue.currentDelay);
                request.cpu = perfValue.cpu;
                request.connectTime = perfValue.connectTime;
                // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale;
                // a bitrate of 1234.5 is sent as "1234.50".
                request.bitrate = String.format(Locale.ENGLISH, "%.2f", perfValue.bitrate * 1.0);
                request.packetLost = String.valueOf(perfValue.packetsLost);
                request.packetReceived = String.valueOf(perfValue.packetsReceived);
                request.nack = String.valueOf(perfValue.nackCount);
                request.gpu = perfValue.gpu;
                request.inputDelay = perfValue.responseCost;
                request.rttDetect = new RttDetection();
                dataChannelManager.sendOnLabel("hb", JsonUtils.gson.toJson(request));
            }
            // The volatile field is read once so the updater gets one consistent reference.
            ServerSession session = serverSession;
            // The debug view is held by a reference that may be unset or already cleared; either
            // case skips the update.
            DebugViewManager.DebugView debugView = DebugViewManager.debugViewRef == null ? null
                    : DebugViewManager.debugViewRef.get();
            if (debugView != null) {
                // The updater is posted to the UI thread, since view changes must run there.
                ThreadUtils.runOnUiThread(new DebugViewUpdater(debugView, perfValue, session));
            }
        }
    };

    public TcrSessionImpl(TcrSessionConfig config, String sessionId) {
        LogUtils.i(TAG, "TcrSessionConfig:" + config);
        this.config = config;
        this.sessionId = sessionId;
        this.sdpOptions = new SdpUtils.Options(config.preferredCodecList, config.remoteDesktopResolution);
        // The config observer is registered before the detectors and client are built, so it
        // receives events raised from here on. addObserver ignores a null observer.
        addObserver(config.observer);
        initLowFpsDetector(config);
        initIdleDetector(config);
        // The client reads the soft-decoding preferences now, before start writes this session's
        // server values into them.
        this.peerConnectionClient = createPeerConnectionClient(this);
        this.peerConnectionClient.setRemoteVideoSink(videoSinkHolder);
        // Every label's messages and the channels' open state come back through this listener.
        this.dataChannelManager = new DataChannelMgr(peerConnectionClient, tcrJ, new SessionEventListener() {

            @Override
            public void onMessage(String label, Object msg) {
                // Messages that arrive after doStop are dropped, so no observer event fires for a
                // closed session.
                if (state == SessionState.CLOSED) {
                    LogUtils.w(TAG, "onPushMessage() mState=" + state + ". label=" + label + " msg=" + msg);
                    return;
                }
                // The label decides the payload type. "svr" passes through as Object,
                // "cg_publisher" and "ack" are cast to JsonObject, and "cd", "km" and "hb" are
                // cast to String.
                switch (label) {
                    case "svr":
                        handleSvrMsg(label, msg);
                        break;
                    case "cg_publisher":
                    case "ack":
                        handleAckMsg(label, (JsonObject) msg);
                        break;
                    case "cd":
                        handleCursorData(label, (String) msg);
                        break;
                    case "km":
                        handleKMPc(label, (String) msg);
                        break;
                    case "hb":
                        handleHbMsg(label, (String) msg);
                        break;
                    default:
                        LogUtils.e(TAG, "onPushMessage() unknown label=" + label + " msg=" + msg);
                        break;
                }
            }

            @Override
            public void onDataChannelStateChange(boolean allOpen) {
                // Holding stateLock ties the flag and the CONNECTED notice to doStop's close. Once
                // doStop has set CLOSED, isConnectedAndChannelOpen fails here, so no
                // STATE_CONNECTED follows.
                synchronized (stateLock) {
                    dataChannelOpen = allOpen;
                    notifyIfConnectedAndChannelOpen();
                }
            }

        });
        // From here each metrics update runs statsObserver until doStop removes it.
        MetricsHolder.getInstance().addObserver(statsObserver);
        // Tells the metrics side whether decoded frames also go to a raw frame buffer callback.
        MetricsHolder.getInstance().getPerfValues().hasVideoFrameCb = config.videoFrameBufferCallback != null;
    }

    @Override
    public boolean start(final String serverSessionStr) {
        // start runs only in INITED. Any other state, including CLOSED after release, returns
        // false before anything is parsed or recorded.
        if (state != SessionState.INITED) {
            LogUtils.e(TAG, "start() illegal mState=" + state);
            return false;
        }
        // 解析server返回的数据
        ServerSession serverSession = ServerSession.parseBase64ServerSession(serverSessionStr);
        // A parse failure returns false with nothing recorded. On success, SessionStartStatus is
        // marked started, and doStop later reads its startTime for played_time.
        if (null == serverSession) {
            LogUtils.e(TAG, "start() parse fail. serverSessionStr=" + serverSessionStr);
            return false;
        } else {
            SessionStartStatus.getInstance().onStart();
        }
        // The server config decides software decoding; without it, disabled with 5 threads is
        // stored. createPeerConnectionClient reads these keys, and this session's client was
        // already built in the constructor.
        if (serverSession.sdkConfig != null && serverSession.sdkConfig.softwareDecoding != null) {
            PreferenceHolder.getInstance().put("soft_decoding_enabled", serverSession.sdkConfig.softwareDecoding.enabled);
            PreferenceHolder.getInstance().put("soft_decoding_threads_num", serverSession.sdkConfig.softwareDecoding.decodingThreadsNum);
        } else {
            PreferenceHolder.getInstance().put("soft_decoding_enabled", false);
            PreferenceHolder.getInstance().put("soft_decoding_threads_num", 5);
        }
        // The server's identifiers become common metrics parameters. Null host user, distance,
        // game id and user ip values are turned into "" first.
        MetricsReporter.getInstance().setSigKey(serverSession.metricKey);
        MetricsReporter.getInstance().recordCommonParams("oc_ip", serverSession.getOcIp());
        MetricsReporter.getInstance().recordCommonParams("server_ip", serverSession.getServerIp());
        MetricsReporter.getInstance().recordCommonParams("user_id", serverSession.userID);
        MetricsReporter.getInstance().recordCommonParams("game_id", serverSession.gameID);
        MetricsReporter.getInstance().recordCommonParams("region", serverSession.region);
        MetricsReporter.getInstance().recordCommonParams("request_id", serverSession.requestID);
        MetricsReporter.getInstance().recordCommonParams("instance_type", serverSession.instanceType);
        MetricsReporter.getInstance().recordCommonParams("server_version", serverSession.serverVersion);
        MetricsReporter.getInstance().recordCommonParams("android_os_version", Build.VERSION.RELEASE);
        String hostUserId = serverSession.hostUserID == null ? "" : serverSession.hostUserID;
        MetricsReporter.getInstance().recordCommonParams("host_user_id", hostUserId);
        String userDistance = serverSession.userDistance == null ? "" : serverSession.userDistance;
        MetricsReporter.getInstance().recordCommonParams("user_distance", userDistance);
        String gameId = serverSession.gameID == null ? "" : serverSession.gameID;
        MetricsReporter.getInstance().recordCommonParams("game_id", gameId);
        Object appId;
        // appId is recorded as a number only when positive; 0 or a negative value is recorded as
        // "".
        if (serverSession.appId > 0) {
            appId = serverSession.appId;
        } else {
            appId = "";
        }
        MetricsReporter.getInstance().recordCommonParams("app_id", appId);
        String userIp = serverSession.userIp == null ? "" : serverSession.userIp;
        MetricsReporter.getInstance().recordCommonParams("user_ip", userIp);
        // Counts the start, gives the reporter its request queue and enables periodic flushing
        // before the backed-up logs below are replayed.
        MetricsReporter.getInstance().addEventIncrement("game_start", 1L);
        MetricsReporter.getInstance().setRequestQueue(TcrSdkPlugin.getRequestQueue());
        MetricsReporter.getInstance().enablePeriodicFlush();
        // Log lines held in backup are replayed through reportLog, then the list is emptied.
        List<String> backupLogItems = MetricsReporter.getInstance().getBackupLogsAndDiscard();
        if (backupLogItems != null && !backupLogItems.isEmpty()) {
            for (int i = 0; i < backupLogItems.size(); i++) {
                MetricsReporter.getInstance().reportLog(backupLogItems.get(i));
            }
            backupLogItems.clear();
        }
        LogUtils.i(TAG, "start() serverSession=" + serverSession);
        String remoteOffer = "start() remote answer=" + SdpUtils.formatForLog(serverSession.sdp);
        MetricsReporter.getInstance().reportLog(remoteOffer);
        // Stored before the answer is applied, so handlers that read serverSession, such as
        // sync_seats and getLoginHelper, can use it.
        this.serverSession = serverSession;
        // The server's SDP is applied as an ANSWER. onRemoteSdpSet logs this under its INITED
        // case.
        peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, serverSession.sdp));
        // 上报屏幕宽高
        PlatformType platformType = TextUtils.equals("pc", serverSession.platform) ? PlatformType.PC : PlatformType.ANDROID;
        if (platformType == PlatformType.ANDROID && serverSession.screenConfig != null) {
            ScreenConfig sc = new ScreenConfig(serverSession.screenConfig.orientation, serverSession.screenConfig.screenWidth, serverSession.screenConfig.screenHeight);
            notifyObservers(TcrSession.Event.SCREEN_CONFIG_CHANGE, sc);
        }
        // tcrJ is assigned last, so the checks made in the steps above still see its earlier
        // value.
        tcrJ = serverSession.isTcrJ();
        return true;
    }

    /**
     * Builds the client options from stored preferences, the session config and system properties.
     * Hardware decoding stays on unless "soft_decoding_enabled" is true, and the thread count is
     * -1 when nothing was stored.
     */
    public final PeerConnectionClient createPeerConnectionClient(PeerConnectionClient.PeerConnectionEvents events) {
        PeerConnectionClient.Options options = new PeerConnectionClient.Options();
        options.enableHwDecode = !PreferenceHolder.getInstance().getBoolean("soft_decoding_enabled", false);
        options.softDecodingThreadNum = PreferenceHolder.getInstance().getInt("soft_decoding_threads_num", -1);
        options.videoFrameBufferCallback = config.videoFrameBufferCallback;
        options.libraryPath = sessionId;
        options.enableLowLegacyRendering = config.enableLowLegacyRendering;
        // A dump is enabled only when its property equals "true" ignoring case; an absent property
        // reads as "".
        options.enableDumpStream = "true".equalsIgnoreCase(PropertyUtils.getQuickly("log.tag.tcr.dump-stream", ""));
        options.enableDumpRecordedAudio = "true".equalsIgnoreCase(PropertyUtils.getQuickly("log.tag.tcr.dump-rc-aud", ""));
        options.peerConnectionEvents = events;
        options.enableCustomAudioCapture = config.enableCustomAudioCapture;
        options.inputSampleRate = config.inputSampleRate;
        options.useStereoInput = config.useStereoInput;
        LogUtils.d("PeerConnectionClient", "Build PeerConnectionClient:" + options);
        PeerConnectionClient client = new PeerConnectionClient(options);
        // MetricsHolder starts collecting from the new client; doStop stops it.
        MetricsHolder.getInstance().start(client);
        return client;
    }

    /**
     * The observer list is copied under its lock and the callbacks run outside it. A callback can
     * therefore add or remove observers without breaking the loop. Calls run from the last-added
     * observer to the first.
     */
    public final void notifyObservers(TcrSession.Event event, Object args) {
        Object[] snapshot;

        synchronized (observers) {
            snapshot = observers.toArray();
        }
        for (int i = snapshot.length - 1; i >= 0; i--) {
            ((TcrSession.Observer) snapshot[i]).onEvent(event, args);
        }
        // Frequent events (stats, remote desktop info, cursor images) are kept out of the debug
        // view's event list.
        if (TcrSession.Event.CLIENT_STATS != event
                && TcrSession.Event.REMOTE_DESKTOP_INFO != event && TcrSession.Event.CURSOR_IMAGE_INFO != event) {
            String eventText = "onEvent:" + event;
            DebugViewManager.DebugView debugView = DebugViewManager.debugViewRef == null ? null
                    : DebugViewManager.debugViewRef.get();
            if (debugView != null) {
                DebugViewManager.DebugView.appendEvent(debugView, eventText);
            }
        }
    }


    /**
     * Sends STATE_CONNECTED only when state is CONNECTED and the channels are open. Each call that
     * finds both true sends it again.
     */
    public final void notifyIfConnectedAndChannelOpen() {
        if (isConnectedAndChannelOpen()) {
            LogUtils.i(TAG, "notifyIfConnectedAndChannelOpen()");
            notifyObservers(TcrSession.Event.STATE_CONNECTED, null);
        }
    }

    /**
     * Only the first call per session has any effect; later calls log and return. Setting CLOSED
     * and sending STATE_CLOSED happen under stateLock, so two concurrent closers cannot both
     * notify. The rest of the teardown runs outside the lock.
     */
    public void doStop(int reason, String message) {
        synchronized (stateLock) {
            if (state == SessionState.CLOSED) {
                LogUtils.w(TAG, "doStop() reason=" + reason + " but mState=" + state);
                return;
            }
            LogUtils.i(TAG, "doStop() reason=" + reason + " mState=" + state
                    + " change to CLOSED.  " + message);
            state = SessionState.CLOSED;
            // Observers receive STATE_CLOSED with the raw reason code before they are removed
            // below.
            notifyObservers(TcrSession.Event.STATE_CLOSED, reason);
        }
        if (idleFuture != null) {
            idleFuture.cancel(false);
            idleFuture = null;
        }
        // Observers are cleared after STATE_CLOSED, so any event raised later reaches nobody.
        synchronized (this.observers) {
            this.observers.removeAllElements();
        }
        MetricsHolder.getInstance().stop();
        MetricsHolder.getInstance().deleteObserver(statsObserver);
        // The dispatcher is detached before the client stops, so no app sink stays attached to a
        // stopping client.
        peerConnectionClient.setRemoteVideoSink(null);
        this.peerConnectionClient.stop();

        HashMap<String, Object> extraParams = new HashMap<>(4);

        // Played time is wall-clock milliseconds since SessionStartStatus.startTime was set.
        long sessionPlayed = System.currentTimeMillis() - SessionStartStatus.getInstance().startTime;

        extraParams.put("played_time", sessionPlayed);
        long stopReason;
        // Maps the reason code to the numeric game_stop metric. For example, release() passes
        // 104005 and gets 3, onReconnectFailure passes 104006 and gets 5, and any unlisted code,
        // such as 104001, gets 9.
        switch (reason) {
            case 104002:
                stopReason = 1L;
                break;
            case 104003:
                stopReason = 0L;
                break;
            case 104004:
                stopReason = 2L;
                break;
            case 104005:
                stopReason = 3L;
                break;
            case 104006:
                stopReason = 5L;
                break;
            case 104007:
                stopReason = 6L;
                break;
            default:
                stopReason = 9L;
                break;
        }
        extraParams.put("game_stop", stopReason);
        // The final perf values, played_time and game_stop are recorded together as one parameter
        // map.
        Map<String, Object> fpsParams = MetricsHolder.getInstance().getPerfValues().toMap();
        fpsParams.putAll(extraParams);

        MetricsReporter.getInstance().recordParams(fpsParams);
        LogUtils.i(TAG, "Session played=" + sessionPlayed);
        // These are shared singletons, so clearing them stops this session's low-fps limit and the
        // tasks it scheduled, including the idle detector.
        LowFpsDetector.getInstance().clearTimeLimit();
        ConnectionMonitor.getInstance().cancelAll();
        cursorImageCache.clear();
        MetricsReporter.getInstance().stop();
        ViewPort.getInstance().deleteObservers();
        // Logs are flushed last so the whole teardown is written out.
        LogUtils.flush();
    }


    /**
     * An "svr" message carries a type and a data object, and data is passed on to observers as
     * JSON text. A missing type or missing data drops the message with a warning.
     */
    private void handleSvrMsg(String label, Object msg) {
        SvEvent svEvent = JsonUtils.fromJson((String) msg, SvEvent.class, true);
        if (svEvent == null || TextUtils.isEmpty(svEvent.type) || svEvent.data == null) {
            LogUtils.w(TAG, "onReceiveSvrMsg() SvEvent parse fail. msg=" + msg);
            return;
        }

        String data = svEvent.data.toString();
        switch (svEvent.type) {
            case "game_start_complete":
                notifyObservers(TcrSession.Event.GAME_START_COMPLETE, data);
                break;
            case "game_stopped":
                notifyObservers(TcrSession.Event.GAME_PROCESS_STOPPED, data);
                break;
            case "client_input_status_changed":
                notifyObservers(TcrSession.Event.INPUT_STATUS_CHANGED, data);
                break;
            case "archive_load_status":
                notifyObservers(TcrSession.Event.ARCHIVE_LOAD_STATUS, data);
                break;
            case "archive_save_status":
                notifyObservers(TcrSession.Event.ARCHIVE_SAVE_STATUS, data);
                break;
            // Only the parsed status field reaches observers; data that cannot be parsed sends no
            // event.
            case "auto_login":
                AutoLoginResp status = JsonUtils.fromJson(data, AutoLoginResp.class, true);
                if (status == null) {
                    LogUtils.w(TAG, "onReceiveSvrMsg() AutoLoginResp fromJson fail. data=" + data);
                    break;
                }
                notifyObservers(TcrSession.Event.START_AUTO_LOGIN, status.status);
                break;
            case "hit_input":
                LogUtils.d(TAG, "onReceiveSvrMsg() HitInput =" + data);
                notifyObservers(TcrSession.Event.INPUT_STATE_CHANGE, data);
                break;
            // screen config
            case "screen_config_change":
                ScreenConfig screenConfig = JsonUtils.fromJson(data, ScreenConfig.class, true);
                if (screenConfig == null) {
                    LogUtils.w(TAG, "onReceiveSvrMsg() EventScreenConfig fromJson fail. data=" + data);
                    break;
                }
                LogUtils.d(TAG, "onReceiveSvrMsg() EventScreenConfig =" + data);
                MetricsReporter.getInstance().reportLog("screen config:" + data);
                notifyObservers(TcrSession.Event.SCREEN_CONFIG_CHANGE, screenConfig);
                break;
            // A newly received signing key replaces the one set in start for later metrics
            // reports.
            case "metric_sig_key":
                MetricSigKey sigKey = JsonUtils.fromJson(data, MetricSigKey.class, true);
                if (sigKey == null) {
                    LogUtils.w(TAG, "onReceiveSvrMsg() MetricSigKey fromJson fail. data=" + data);
                    break;
                }
                LogUtils.d(TAG, "onReceiveSvrMsg() sigKey received");
                MetricsReporter.getInstance().setSigKey(sigKey.sigKey);
                break;
            default:
                LogUtils.d(TAG, "onReceiveSvrMsg() not handle. type =" + svEvent.type);
        }
    }

    /**
     * Messages on both "ack" and "cg_publisher" arrive here, dispatched on their "type" field.
     * Unknown types return before the last log line, so that line marks only the types that were
     * handled.
     */
    private void handleAckMsg(String label, JsonObject data) {
        JsonPrimitive jsonPrimitive = data.getAsJsonPrimitive("type");
        if (jsonPrimitive == null) {
            LogUtils.w(TAG, "onReceiveAckOrCgMsg() not handle. jsonPrimitive=null. label=" + label + " data=" + data);
            return;
        }
        String type = jsonPrimitive.getAsString();
        switch (type) {
            case "user_update": {
                ServerMediaAck serverMediaAck = JsonUtils.fromJson(data, ServerMediaAck.class);
                if (serverMediaAck == null) {
                    LogUtils.w(TAG, "onReceiveAckOrCgMsg() not handle. ServerMediaAck fromJson fail. data=" + data);
                    break;
                }
                String msg = "receive ServerMediaAck set remote offer:" + SdpUtils.formatForLog(serverMediaAck.sdp);
                LogUtils.d(TAG + "[SDP]", msg);
                MetricsReporter.getInstance().reportLog(msg);
                // A server-initiated renegotiation: the server's SDP is applied as an OFFER here,
                // unlike start, where it is an ANSWER.
                peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, serverMediaAck.sdp));
                break;
            }
            case "user_sdk_update": {
                ClientMediaAck clientMediaAck = JsonUtils.fromJson(data, ClientMediaAck.class);
                if (clientMediaAck == null) {
                    LogUtils.w(TAG, "onReceiveAckOrCgMsg() not handle. ClientMediaAck fromJson fail. data=" + data);
                    break;
                }
                String msg = "receive ClientMediaAck set remote answer:" + SdpUtils.formatForLog(clientMediaAck.sdp);
                LogUtils.d(TAG + "[SDP]", msg);
                MetricsReporter.getInstance().reportLog(msg);
                // The server's reply to an offer sent by the client is applied as an ANSWER;
                // onRemoteSdpSet logs it under CONNECTED.
                peerConnectionClient.setRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, clientMediaAck.sdp));
                break;
            }
            case "sync_seats": {
                // Missing player or viewer lists become empty lists. allSeats puts players before
                // viewers.
                String syncSeatsData = data.toString();
                LogUtils.i(TAG, "onSyncSeatInfo:" + syncSeatsData);
                AckSyncSeatInfoResp ack = JsonUtils.fromJson(syncSeatsData, AckSyncSeatInfoResp.class, true);
                if (ack == null) {
                    LogUtils.w(TAG, "onSyncSeatInfo() fromJson fail.");
                    break;
                }
                List<MultiUser> viewerSeats = new ArrayList<>();
                if (ack.viewers != null) {
                    viewerSeats.addAll(ack.viewers);
                }
                List<MultiUser> playerSeats = new ArrayList<>();
                if (ack.players != null) {
                    playerSeats.addAll(ack.players);
                }

                List<MultiUser> allSeats = new ArrayList<>();
                allSeats.addAll(playerSeats);
                allSeats.addAll(viewerSeats);
                String localUserId = serverSession.userID;
                final Map<String, Boolean> audioEnableList = new HashMap<>();
                for (MultiUser multiUser : allSeats) {
                    final int micStatus = multiUser.micStatus;
                    final String userId = multiUser.userID;
                    // Only the three known mic values are applied. A user with any other value is
                    // skipped for audio but still appears in the seat info sent to observers.
                    if (micStatus != MultiUser.MIC_STATUS_DISABLE && micStatus != MultiUser.MIC_STATUS_OFF && micStatus != MultiUser.MIC_STATUS_ON) {
                        LogUtils.w(TAG, "setMicStatus() error micStatus:" + micStatus + " for multiUser:" + userId);
                        continue;
                    }
                    // Only MIC_STATUS_ON enables audio; DISABLE and OFF both mute.
                    boolean enable = micStatus == MultiUser.MIC_STATUS_ON;
                    // The local user's status drives the local microphone track, with warnings
                    // suppressed. Every other user is collected and applied to remote audio in one
                    // call.
                    if (TextUtils.equals(localUserId, userId)) {
                        setLocalAudioEnabled(enable, false);
                    } else {
                        audioEnableList.put(userId, enable);
                    }
                }
                // An empty map skips the client call, for example when the local user is the only
                // one seated.
                if (!audioEnableList.isEmpty()) {
                    peerConnectionClient.enableRemoteAudio(audioEnableList);
                }

                MultiUserSeatInfo multiUserSeatInfo = new MultiUserSeatInfo(serverSession.userID,
                        playerSeats, viewerSeats, ack.maxPlayer, ack.playerLeft);
                notifyObservers(TcrSession.Event.MULTI_USER_SEAT_INFO, multiUserSeatInfo);
                break;
            }
            case "submit_seat_change": {
                String dataStr = data.toString();
                LogUtils.d(TAG, "onSubmitSeatChange:" + dataStr);
                AckGuestApplyResp ack = JsonUtils.fromJson(dataStr, AckGuestApplyResp.class, true);
                if (ack == null) {
                    LogUtils.e(TAG, "onSubmitSeatChange() fromJson fail.");
                    break;
                }
                // A role string equal to PLAYER's name gives PLAYER; any other string gives
                // VIEWER.
                RoleApplyInfo roleApplyInfo = new RoleApplyInfo(ack.userID,
                        ack.role.equals(MultiUser.Role.PLAYER.toString()) ? MultiUser.Role.PLAYER : MultiUser.Role.VIEWER,
                        ack.seatIndex);
                notifyObservers(TcrSession.Event.MULTI_USER_ROLE_APPLY, roleApplyInfo);
                break;
            }
            case "open_url":
                // The raw JsonObject is passed to observers, not a string.
                notifyObservers(TcrSession.Event.OPEN_URL, data);
                break;
            case "cursor_state": {
                CursorStateResponse ack = JsonUtils.fromJson(data, CursorStateResponse.class);
                if (ack == null) {
                    LogUtils.w(TAG, "onReceiveAckOrCgMsg() CursorState fromJson fail. data=" + data);
                    break;
                }
                // The numeric state from the server is converted by CursorStateResponse.getState.
                CursorState cursorState = new CursorState(CursorStateResponse.getState(ack.state));
                notifyObservers(TcrSession.Event.CURSOR_STATE_CHANGE, cursorState);
                break;
            }
            default:
                LogUtils.d(TAG, "onReceiveAckOrCgMsg() not handle. type=" + type + " label=" + label + " data=" + data);
                return;
        }
        LogUtils.d(TAG, "onReceiveAckOrCgMsg() handle. type=" + type + " data=" + data);
    }

    /**
     * Only "mouse" cursor data is handled; other data types are ignored without a log.
     */
    private void handleCursorData(String label, String msg) {
        CursorData cursorData = JsonUtils.fromJson(msg, CursorData.class, true);
        if (cursorData == null) {
            LogUtils.w(TAG, "onReceiveCdMsg() cursorData fromJson fail. msg=" + msg);
            return;
        }
        if (TextUtils.equals(cursorData.dataType, "mouse")) {
            final String imgData = cursorData.imgData;
            final int hotSpotX = cursorData.hotSpotX;
            final int hotSpotY = cursorData.hotSpotY;
            final String imgKey = cursorData.imgKey;
            final boolean isImgDataEmpty = TextUtils.isEmpty(imgData);
            Bitmap img;
            // With image data present, the Base64 bitmap is decoded, cached under imgKey and
            // acknowledged with ACK on "cd". Without image data, the cached bitmap is used. On a
            // cache miss the code answers NACK for that key and sends no event.
            if (!isImgDataEmpty) {
                byte[] imgDataRaw = Base64.decode(imgData, Base64.DEFAULT);
                img = BitmapFactory.decodeByteArray(imgDataRaw, 0, imgDataRaw.length);
                cursorImageCache.put(imgKey, img);
                String ackMsg = JsonUtils.gson.toJson(new CursorAck(imgKey, CursorAck.Type.ACK));
                dataChannelManager.sendOnLabel("cd", ackMsg);
            } else {
                img = cursorImageCache.get(imgKey);
                if (img == null) {
                    LogUtils.w(TAG, "onReceiveCdMsg() img(" + hotSpotX + "," + hotSpotY + ") miss cache");
                    String ackMsg = JsonUtils.gson.toJson(new CursorAck(imgKey, CursorAck.Type.NACK));
                    dataChannelManager.sendOnLabel("cd", ackMsg);
                    return;
                }
            }
            LogUtils.d(TAG, "onReceiveCdMsg() img(" + hotSpotX + "," + hotSpotY + ") isImgDataEmpty=" + isImgDataEmpty);
            CursorImageInfo cursorImageInfo = new CursorImageInfo(img, hotSpotX, hotSpotY);
            notifyObservers(TcrSession.Event.CURSOR_IMAGE_INFO, cursorImageInfo);
        }
    }

    /**
     * An environment equal to the stored one is dropped. A new but invalid environment is still
     * stored, so an identical one after it is dropped too. An invalid environment updates neither
     * the perf values nor remoteDesktopInfo.
     */
    private void handleKMPc(String label, String msg) {
        KmRemoteDeviceEnv kmRemoteDeviceEnv = JsonUtils.fromJson(msg, KmRemoteDeviceEnv.class,false);
        if (kmRemoteDeviceEnv != null) {
            if (kmRemoteDeviceEnv.equals(this.kmRemoteDeviceEnv)) {
                return;
            }
            this.kmRemoteDeviceEnv = kmRemoteDeviceEnv;
            if (kmRemoteDeviceEnv.isValid()) {
                // Remote cpu and gpu go into the shared perf values, so statsObserver's next stats
                // event and heartbeat carry them.
                MetricsHolder.getInstance().getPerfValues().cpu = kmRemoteDeviceEnv.cpu;
                MetricsHolder.getInstance().getPerfValues().gpu = kmRemoteDeviceEnv.gpu;
                remoteDesktopInfo = new RemoteDesktopInfo(kmRemoteDeviceEnv.cursorShowing, kmRemoteDeviceEnv.left, kmRemoteDeviceEnv.top, kmRemoteDeviceEnv.width, kmRemoteDeviceEnv.height);
                notifyObservers(TcrSession.Event.REMOTE_DESKTOP_INFO, remoteDesktopInfo);
            }
            LogUtils.v(TAG, "onReceiveKmMsg() handled. KmPcEnv data=" + msg);
        } else {
            LogUtils.w(TAG, "onReceiveKmMsg() not handled. data=" + msg);
        }
    }

    /**
     * The threshold has a 5 s floor: 3000 ms becomes 5000 and 20000 stays. The task does nothing
     * unless the session is connected with channels open and at least 5 s has passed since
     * connectedTimeMillis. Otherwise it sends CLIENT_IDLE carrying the threshold.
     */
    private void initIdleDetector(final TcrSessionConfig config) {
        final long idleThreshold = Math.max(config.idleThreshold, 5 * 1000L);
        ConnectionMonitor.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                if (!isConnectedAndChannelOpen()) {
                    LogUtils.v(TAG, "IDleDetector !notifyEvent. mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
                    return;
                }
                // just connected
                if (SystemClock.elapsedRealtime() - connectedTimeMillis < 5 * 1000L) {
                    LogUtils.v(TAG, "IDleDetector !notifyEvent for just connected");
                    return;
                }
                LogUtils.v(TAG, "IDleDetector notifyEvent");
                notifyObservers(TcrSession.Event.CLIENT_IDLE, idleThreshold);
            }
        }, idleThreshold);
    }

    /**
     * A count or duration of -1 or less turns detection off. The callback sends CLIENT_LOW_FPS
     * with an empty string only while connected with channels open. doStop removes the limit
     * through clearTimeLimit.
     */
    public final void initLowFpsDetector(final TcrSessionConfig config) {
        int fps = config.lowFpsThresholdCount;
        int lowFpsSeconds = config.lowFpsThresholdDuration;
        if (fps <= -1 || lowFpsSeconds <= -1) {
            return;
        }
        LowFpsDetector.LowFpsCallback callback = new LowFpsDetector.LowFpsCallback() {
            @Override
            public void onEvent(int seconds) {
                if (isConnectedAndChannelOpen()) {
                    notifyObservers(TcrSession.Event.CLIENT_LOW_FPS, "");
                } else {
                    LogUtils.d(TAG, "initLowFpsDetector() onEvent() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
                }
            }
        };
        LowFpsDetector.getInstance().addTimeLimit(fps, lowFpsSeconds, callback);
    }

    @Override
    public boolean isReady() {
        // Reports tcrJ as set by start; before start the field holds false.
        return tcrJ;
    }

    @Override
    public void setAudioSink(AudioSink audioSink) {
        peerConnectionClient.setAudioSink(audioSink);
    }

    @Override
    public void setEnableAudioPlaying(boolean enable) {
        peerConnectionClient.setEnableAudioTrackPlaying(enable);
    }

    @Override
    public void setEnableLocalAudio(boolean enable) {
        setLocalAudioEnabled(enable, true);
    }

    /**
     * needPrintWarn is passed through to the client: user calls pass true, seat sync passes false.
     * The flag is stored before it is applied, and nothing happens while tcrJ is set.
     */
    public final void setLocalAudioEnabled(boolean enable, boolean needPrintWarn) {
        if (tcrJ) {
            LogUtils.w(TAG, "setEnableLocalAudio() is not supported.");
            return;
        }
        this.localAudioEnabled = enable;
        this.peerConnectionClient.setEnableLocalAudioTrack(enable, needPrintWarn);
    }

    @Override
    public void setEnableLocalVideo(boolean enable) {
        if (tcrJ) {
            LogUtils.w(TAG, "setEnableLocalVideo() is not supported.");
            return;
        }
        this.localVideoEnabled = enable;
        this.peerConnectionClient.setEnableLocalVideoTrack(enable, true);
    }

    @Override
    public void setLocalVideoProfile(int width, int height, int maxFps,
                                     int minBitrate, int maxBitrate,
                                     boolean needSync) {
        if (tcrJ) {
            LogUtils.w(TAG, "setLocalVideoBitrate() is not supported.");
            return;
        }
        // Accepted values are width and height from 128 to 1920, 0 ≤ minBitrate ≤ maxBitrate,
        // maxBitrate > 0 and maxFps > 0. For example, 1280x720 at 30 fps with 1000–3000 passes. A
        // width of 2560, or a minBitrate of 4000 against a maxBitrate of 3000, is logged and
        // dropped, and the previous profile stays.
        boolean illegalVideoProfile = width < 128 || (width > 1920)
                || height < 128 || (height > 1920) // 最大分辨率是1920x1920
                || minBitrate < 0
                || maxBitrate <= 0
                || ((minBitrate > maxBitrate))
                || maxFps <= 0;
        if (illegalVideoProfile) {
            LogUtils.e(TAG, "setLocalVideoProfile() width=" + width
                    + " height=" + height
                    + " fps=" + maxFps
                    + " minBitrate=" + minBitrate
                    + " maxBitrate=" + maxBitrate);
            return;
        }
        // Kept so setLocalAVConfiguration can apply it again to a new connection.
        this.localVideoProfile = new VideoProfile(width, height, maxFps,
                minBitrate, maxBitrate, needSync);
        peerConnectionClient.setLocalVideoProfile(localVideoProfile);
    }

    @Override
    public void setDisableCloudInput(boolean disable) {
        // Needs a live channel and is refused with tcrJ. It is sent as a request with no response
        // callback.
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "switchInputMethod() mState= mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        if (tcrJ) {
            LogUtils.w(TAG, "switchInputMethod() is not supported.");
            return;
        }
        SwitchIme switchIme = new SwitchIme(disable);
        dataChannelManager.sendRequest(switchIme, null);
        return;
    }

    @Override
    public void setRemoteAudioPlayProfile(float volume) {
        // The user id "" targets the tracks the empty-id filter accepts, and the volume is stored
        // for later reapplication.
        volume = volumeRange.clamp(volume);
        final String userId = "";
        remoteAudioVolumes.put(userId, volume);
        applyAudioVolume(userId, volume);
    }

    @Override
    public void setRemoteDesktopResolution(int width, int height) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "setRemoteDesktopResolution() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        if (tcrJ) {
            // S protocol
            byte[] buffer = {83, 1, (byte) (width & 0xFF), (byte) ((width >> 8) & 0xFF),
                    (byte) (height & 0xFF), (byte) ((height >> 8) & 0xFF)};
            // The frame holds the two leading bytes as written, then width and height, each 16-bit
            // little-endian. For example, 1280x720 gives 0x00,0x05,0xD0,0x02. Values above 65535
            // lose their high bits.
            dataChannelManager.sendBinary(ByteBuffer.wrap(buffer), null);
            return;
        }
        // Without tcrJ, the resolution goes as a JSON request with no callback.
        dataChannelManager.sendRequest(new DesktopRes(width, height), null);
    }

    @Override
    public void setVideoSink(VideoSink videoSink) {
        // Replacing sinkAdapter on the dispatcher switches the app sink without touching the
        // client; null removes it.
        videoSinkHolder.sinkAdapter = videoSink == null ? null : new VideoSinkDispatcher.SinkAdapter(videoSink);
        LogUtils.i(TAG, "setVideoSink() videoSink=" + videoSink);
    }

    public void setWebrtcVideoSink(org.sylevan.VideoSink videoSink) {
        // Sets a second sink on the dispatcher beside the app adapter; the log text reads
        // setVideoSink.
        videoSinkHolder.secondarySink = videoSink;
        LogUtils.i(TAG, "setVideoSink() videoSink=" + videoSink);
    }

    @Override
    public void setRemoteVideoProfile(int fps, int bpsMin, int bpsMax, AsyncCallback<String> callback) {
        // When not connected, this returns without ever calling callback.
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "setRemoteVideoProfile() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }

        // fps is clamped to 10..60 and bpsMax to 1000..15000, while bpsMin passes unchanged. For
        // example, fps 5 becomes 10, fps 120 becomes 60, and bpsMax 20000 becomes 15000.
        fps = Math.min(Math.max(10, fps), 60);
        bpsMax = Math.min(Math.max(bpsMax, 1000), 15000);
        LogUtils.i(TAG, "setRemoteVideoProfile() fps="
                        + fps + " bitrate=[" + bpsMin + "," + bpsMax + "]");
        if (tcrJ) {
            // X protocol
            byte[] buffer = new byte[8];
            // The frame holds the marker byte and 1, then bpsMin, bpsMax and fps, each 16-bit
            // little-endian. bpsMax 15000 (0x3A98) is written as 0x98, 0x3A. This branch never
            // calls callback.
            buffer[0] = (byte) 'X';
            int extraInfo = 1;
            buffer[1] = (byte) extraInfo;
            buffer[2] = (byte) ((bpsMin >> 0) & 0xFF);
            buffer[3] = (byte) ((bpsMin >> 8) & 0xFF);
            buffer[4] = (byte) ((bpsMax >> 0) & 0xFF);
            buffer[5] = (byte) ((bpsMax >> 8) & 0xFF);
            buffer[6] = (byte) ((fps >> 0) & 0xFF);
            buffer[7] = (byte) ((fps >> 8) & 0xFF);
            dataChannelManager.sendBinary(ByteBuffer.wrap(buffer), null);
        } else {
            // The server's reply reaches callback through AsyncCallbackAdapter.
            StreamProfileConfig streamProfileConfig = new StreamProfileConfig(
                    "res_mode",
                    "",
                    bpsMax,
                    bpsMin,
                    "Kbps",
                    fps
            );
            dataChannelManager.sendRequest(streamProfileConfig,
                    new DataChannelMgr.AsyncCallbackAdapter(TAG, "setRemoteVideoProfile()", callback));
        }
    }

    /**
     * Applies the stored local video profile, if any, and every stored remote volume to the
     * current client; afterConnected calls it.
     */
    public final void setLocalAVConfiguration() {
        LogUtils.i(TAG, "setLocalAVConfiguration");
        VideoProfile videoProfile = this.localVideoProfile;
        if (videoProfile != null) {
            peerConnectionClient.setLocalVideoProfile(videoProfile);
        }

        // 修改各个音轨的音量
        for (Map.Entry<String, Float> audioTrackVolume : remoteAudioVolumes.entrySet()) {
            applyAudioVolume(audioTrackVolume.getKey(), audioTrackVolume.getValue());
        }
    }

    /**
     * An empty userId uses a filter that accepts ids not matching ".*[|].*A", so "abc" is accepted
     * and "x|yA" is rejected. Any other userId accepts only the exact id.
     */
    public final void applyAudioVolume(final String userId, float volume) {
        if (TextUtils.isEmpty(userId)) {
            peerConnectionClient.setRemoteAudioPlayProfile(new TrackLookup.Filter() {
                @Override
                public boolean accept(Object arg) {
                    return !Pattern.matches(".*[|].*A", (String) arg);
                }
            }, volume);
        } else {
            peerConnectionClient.setRemoteAudioPlayProfile(new TrackLookup.Filter() {
                @Override
                public boolean accept(Object arg) {
                    return TextUtils.equals((String) arg, userId);
                }
            }, volume);
        }
    }

    @Override
    public void addObserver(TcrSession.Observer observer) {
        // Null is ignored and duplicates are rejected, so each observer gets each event once.
        if (observer == null) {
            return;
        }
        synchronized (this.observers) {
            if (!observers.contains(observer)) {
                this.observers.addElement(observer);
            }
        }
    }

    @Override
    public void removeObserver(TcrSession.Observer observer) {
        // Removing an observer that is not registered has no effect.
        synchronized (this.observers) {
            this.observers.removeElement(observer);
        }
    }

    @Override
    public Mouse getMouse() {
        // Returns this session itself, or null when tcrJ is set, so callers must check for null.
        if (tcrJ) {
            LogUtils.w(TAG, "getMouse() is not supported.");
            return null;
        }
        return this;
    }

    @Override
    public Keyboard getKeyboard() {
        if (tcrJ) {
            LogUtils.w(TAG, "getKeyboard() is not supported.");
            return null;
        }
        return this;
    }

    @Override
    public TouchScreen getTouchScreen() {
        if (tcrJ) {
            LogUtils.w(TAG, "getKeyboard() is not supported.");
            return null;
        }
        return this;
    }

    @Override
    public Gamepad getGamepad() {
        if (tcrJ) {
            LogUtils.w(TAG, "getGamePad() is not supported.");
            return null;
        }
        return this;
    }

    @Override
    public LoginHelper getLoginHelper() {
        // Needs serverSession, so it returns null until start has succeeded.
        ServerSession session = this.serverSession;
        if (null == session) {
            LogUtils.e(TAG, "getLoginHelper() session=null");
            return null;
        }
        return new LoginHelperImpl(session.gameConfig == null ? "" : session.gameConfig.toString(), this.dataChannelManager);
    }

    @Override
    public void release() {
        // 104005 becomes game_stop 3 in doStop; calling release again changes nothing.
        doStop(104005, "release session");
    }

    @Override
    public String getRequestId() {
        // Returns "" until start has stored a server session.
        return serverSession != null ? serverSession.requestID : "";
    }

    @Override
    public void syncRoomInfo() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "syncRoomInfo() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // Asks the server for seat data. A reply of type "sync_seats" is turned into
        // MULTI_USER_SEAT_INFO by handleAckMsg.
        EventBase event = new EventBase("sync_seats");
        dataChannelManager.sendRequest(event, null);
    }

    /**
     * Reset keyboard if the remote keyboard gets stuck.
     */
    @Override
    public void resetKeyboard() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "resetKeyboard() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }

        EventBase eventKeyClean = new EventBase("keys_clean");
        dataChannelManager.sendRequest(eventKeyClean, new DataChannelMgr.AsyncCallbackAdapter(TAG, "reset()", null));
    }

    @Override
    public void resetKeyboardCapsLock() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "resetKeyboardCapsLock() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        EventBase eventBase = new EventBase("reset_capslock");
        dataChannelManager.sendRequest(eventBase, new DataChannelMgr.AsyncCallbackAdapter(TAG, "resetKeyboardCapsLock()", null));
    }

    @Override
    public void checkKeyboardCapsLock(AsyncCallback<String> callback) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "checkKeyboardCapsLock() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        EventBase checkEvent = new EventBase("capslock_state");
        // No tag or method name is given; the result goes straight to the app callback, which is
        // not called when not connected.
        dataChannelManager.sendRequest(checkEvent, new DataChannelMgr.AsyncCallbackAdapter(null, null, callback));
    }

    @Override
    public void onKeyboard(int keyCode, boolean isDown) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onKeyboard() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // The last argument is 0 when no side is given; the isLeft overload sends 1 for left and 2
        // for right.
        KeyBoardEvent keyBoardEvent = new KeyBoardEvent("keyboard", keyCode, isDown, 0);
        String msg = JsonUtils.gson.toJson(keyBoardEvent);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void onKeyboard(int keyCode, boolean isDown, boolean isLeft) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onKeyboard() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        KeyBoardEvent keyBoardEvent = new KeyBoardEvent("keyboard", keyCode, isDown, isLeft ? 1 : 2);
        String msg = JsonUtils.gson.toJson(keyBoardEvent);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void setMouseCursorStyle(Mouse.CursorStyle style) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "setMouseCursorStyle() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }

        // The style's enum name is sent as the cursor style string.
        com.tencent.tcr.sdk.plugin.bean.CursorStyle cursorStyle =
                new com.tencent.tcr.sdk.plugin.bean.CursorStyle(style.toString());
        dataChannelManager.sendRequest(cursorStyle, null);
    }

    @Override
    public void onMouseKey(Mouse.KeyType keyType, boolean isDown) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onMouseKey() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // Key events go out as plain text, not as requests, so they get no reply handling.
        MouseKey mouseKey = new MouseKey(keyType.toString(), isDown);
        String msg = JsonUtils.gson.toJson(mouseKey);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void onMouseMoveTo(int x, int y) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onMouseMoveTo() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // Absolute coordinates, unlike onMouseDeltaMove, which sends a relative offset.
        MouseMove mouseMove = new MouseMove(x, y);
        String msg = JsonUtils.gson.toJson(mouseMove);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void onMouseDeltaMove(int x, int y) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onMouseDeltaMove() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }

        MouseDeltaMove deltaMove = new MouseDeltaMove(x, y);
        String msg = JsonUtils.gson.toJson(deltaMove);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void onMouseScroll(float distance) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onMouseScroll() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        MouseScroll mouseScroll = new MouseScroll(distance);
        String msg = JsonUtils.gson.toJson(mouseScroll);
        dataChannelManager.sendText(msg);
    }

    @Override
    public CustomDataChannel createCustomDataChannel(int channelId, CustomDataChannel.Observer observer) {
        // No connection check: creation is handed straight to DataChannelMgr.
        return dataChannelManager.createCustomDataChannel(channelId, observer);
    }

    @Override
    public void changeSeat(String userId, MultiUser.Role targetRole, int targetPlayerIndex, final AsyncCallback<Void> callback) {
        // When not connected, this returns without calling callback. An empty userId, null role or
        // negative index fails with 100011. A reply that cannot be parsed fails with 100013, code
        // 0 succeeds, other codes go through ChangeSeatErrors.mapError, and a timeout fails with
        // 100010.
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "changeSeat() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        LogUtils.i(TAG, "changeSeat() userId:" + userId + " targetRole:" + targetRole + " targetPlayerIndex:" + targetPlayerIndex);
        if (TextUtils.isEmpty(userId) || targetRole == null || targetPlayerIndex < 0) {
            if (callback != null) {
                callback.onFailure(100011, "invalid param");
            }
            return;
        }
        DataChannelMgr.ResponseCallback responseCallback = new DataChannelMgr.ResponseCallback() {
            @Override
            public void onResponse(Object tag, String result) {
                SeatChangeResp rsp = JsonUtils.fromJson(result, SeatChangeResp.class, true);
                if (rsp == null) {
                    LogUtils.e(TAG, "changeSeat() onResponse() fromJson fail.");
                    if (callback != null) {
                        callback.onFailure(100013, "rsp parse error");
                    }
                    return;
                }
                if (rsp.code == 0) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    Pair<Integer, String> errInfo = ChangeSeatErrors.mapError(rsp.code);
                    if (callback != null) {
                        callback.onFailure(errInfo.first, errInfo.second);
                    }
                }
            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onFailure(100010, "timeout");
                }
            }
        };

        // changeSeat sends SeatChangeAck; requestChangeSeat sends ApplySeatChangeAck with the same
        // reply handling.
        SeatChangeAck seatChangeAck = new SeatChangeAck(userId, targetRole.toString(), targetPlayerIndex);
        dataChannelManager.sendRequest(seatChangeAck, responseCallback);
    }

    @Override
    public void requestChangeSeat(String userId, MultiUser.Role targetRole, int targetPlayerIndex, final AsyncCallback<Void> callback) {
        // Same checks and error codes as changeSeat; only the message type sent differs.
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "requestChangeSeat() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        LogUtils.i(TAG, "applyChangeSeat() userId:" + userId + " targetRole:" + targetRole + " targetPlayerIndex:" + targetPlayerIndex);
        if (TextUtils.isEmpty(userId) || targetRole == null || targetPlayerIndex < 0) {
            if (callback != null) {
                callback.onFailure(100011, "invalid param");
            }
            return;
        }
        DataChannelMgr.ResponseCallback responseCallback = new DataChannelMgr.ResponseCallback() {
            @Override
            public void onResponse(Object tag, String result) {
                SeatChangeResp rsp = JsonUtils.fromJson(result, SeatChangeResp.class, true);
                if (rsp == null) {
                    LogUtils.e(TAG, "applyChangeSeat() onResponse() fromJson fail.");
                    if (callback != null) {
                        callback.onFailure(100013, "rsp parse error");
                    }
                    return;
                }
                if (rsp.code == 0) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    Pair<Integer, String> errInfo = ChangeSeatErrors.mapError(rsp.code);
                    if (callback != null) {
                        callback.onFailure(errInfo.first, errInfo.second);
                    }
                }
            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onFailure(100010, "timeout");
                }
            }
        };

        ApplySeatChangeAck seatChangeAck = new ApplySeatChangeAck(userId, targetRole.toString(),
                targetPlayerIndex);
        dataChannelManager.sendRequest(seatChangeAck, responseCallback);
    }

    @Override
    public void connectGamepad() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "connectGamepad() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // Connect and disconnect go out as plain text events, not requests.
        EventBase eventBase = new EventBase("gamepadconnect");
        dataChannelManager.sendText(JsonUtils.gson.toJson(eventBase));
    }

    @Override
    public void disconnectGamepad() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "disconnectGamepad() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        EventBase eventBase = new EventBase("gamepaddisconnect");
        dataChannelManager.sendText(JsonUtils.gson.toJson(eventBase));
    }

    @Override
    public void onGamepadKey(int keyCode, boolean isDown) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onGamepadKey() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        GamePadEvent gamePadEvent = new GamePadEvent("gamepadkey", keyCode, isDown);
        String msg = JsonUtils.gson.toJson(gamePadEvent);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void onGamepadStick(Gamepad.KeyType keyType, int x, int y) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onGamepadStick() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // The stick's key type name is sent together with the raw x and y values.
        GamePadAxis gamePadAxis = new GamePadAxis(keyType.toString(), x, y);
        String msg = JsonUtils.gson.toJson(gamePadAxis);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void onGamepadTrigger(Gamepad.KeyType keyType, int value, boolean isDown) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "onGamepadTrigger() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        GamePadTrigger gamePadTrigger = new GamePadTrigger(keyType.toString(), value, isDown);
        String msg = JsonUtils.gson.toJson(gamePadTrigger);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void pasteText(String text) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "pasteText() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        if (tcrJ) {
            LogUtils.w(TAG, "pasteText() is not supported.");
            return;
        }
        // A null text is sent as empty text.
        if (text == null) {
            text = "";
        }
        PasteTextConfig pasteText = new PasteTextConfig(text);
        dataChannelManager.sendRequest(pasteText, new DataChannelMgr.AsyncCallbackAdapter(TAG, "pasteText()", null));
    }

    @Override
    public void touch(float x, float y, int index, int deviceId, int type, int isMicTouch, long toasTimeMs) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "touch() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // All fields, including the timestamp, are sent as given without range checks.
        TouchEvent touchEvent = new TouchEvent(x, y, index, deviceId, type, isMicTouch, toasTimeMs);
        String msg = JsonUtils.gson.toJson(touchEvent);
        dataChannelManager.sendText(msg);
    }

    @Override
    public void pauseStreaming() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "pauseStreaming() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        if (tcrJ) {
            LogUtils.w(TAG, "pauseStreaming() is not supported.");
            return;
        }
        // The low-fps detector is paused first so the drop in frames during the pause does not
        // fire CLIENT_LOW_FPS. statsEnabled is cleared here and set again by resumeStreaming.
        LowFpsDetector.getInstance().setPauseState(true);
        LogUtils.i(TAG, "pauseStreaming()");
        dataChannelManager.sendRequest(new VideoTransConfig("pause"), null);
        MetricsHolder.getInstance().getPerfValues().statsEnabled = false;
    }

    @Override
    public void resumeStreaming() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "resumeStreaming() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        if (tcrJ) {
            LogUtils.w(TAG, "resumeStreaming() is not supported.");
            return;
        }
        LogUtils.i(TAG, "resume game");
        LowFpsDetector.getInstance().setPauseState(false);
        dataChannelManager.sendRequest(new VideoTransConfig("resume"), null);
        MetricsHolder.getInstance().getPerfValues().statsEnabled = true;
    }

    @Override
    public void restartCloudApp() {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "restartCloudApp() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        if (tcrJ) {
            LogUtils.w(TAG, "restartCloudApp() is not supported.");
            return;
        }
        LogUtils.i(TAG, "restart cloud app");
        // Restart uses the same VideoTransConfig message as pause and resume, with "restart".
        dataChannelManager.sendRequest(new VideoTransConfig("restart"), null);
    }

    @Override
    public RemoteDesktopInfo getRemoteDesktopInfo() {
        // Last valid environment seen by handleKMPc; null until one arrives.
        return remoteDesktopInfo;
    }

    @Override
    public void sendBuffer(ByteBuffer buf) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "touch() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // The raw buffer is sent as binary on the data channel; the caller defines its format.
        dataChannelManager.sendBinary(buf, null);
    }

    @Override
    public void sendCustomAudioData(ByteBuffer audio, long timestampsMs) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "sendCustomAudioData() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        // Forwarded only while connected with channels open.
        peerConnectionClient.sendCustomAudioData(audio, timestampsMs);
    }

    @Override
    public void setMicMute(final String userId, final int micMute, final AsyncCallback<Void> callback) {
        if (!isConnectedAndChannelOpen()) {
            LogUtils.w(TAG, "setMicMute() mState=" + state + " mIsDataChannelOpen=" + dataChannelOpen);
            return;
        }
        LogUtils.i(TAG, "setMicMute userID:" + userId + " micStatus:" + micMute);
        // micMute must be DISABLE, OFF or ON; anything else, or an empty userId, fails with
        // 100011.
        if (TextUtils.isEmpty(userId) || (micMute != MultiUser.MIC_STATUS_DISABLE && micMute != MultiUser.MIC_STATUS_OFF && micMute != MultiUser.MIC_STATUS_ON)) {
            if (callback != null) {
                callback.onFailure(100011, "invalid param");
            }
            return;
        }
        DataChannelMgr.ResponseCallback responseCallback = new DataChannelMgr.ResponseCallback() {
            @Override
            public void onResponse(Object tag, String result) {
                LogUtils.d(TAG, userId + " setMicMute to " + micMute + " result:" + result);
                MicStatusResp rsp = JsonUtils.fromJson(result, MicStatusResp.class, true);
                if (rsp == null) {
                    LogUtils.e(TAG, "setMicMute() onResponse() fromJson fail.");
                    if (callback != null) {
                        callback.onFailure(100013, "rsp parse error");
                    }
                    return;
                }
                if (rsp.code == MicStatusResp.STATUS_SUCCESS) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                    return;
                }

                final Pair<Integer, String> errMap;
                // STATUS_NO_AUTHORIZED maps to 101002, STATUS_NO_SUCH_USER to 101004, and any
                // other code to 100012.
                switch (rsp.code) {
                    case MicStatusResp.STATUS_NO_AUTHORIZED:
                        errMap = new Pair<>(101002, "Only host user can call setMicMute() for others.");
                        break;
                    case MicStatusResp.STATUS_NO_SUCH_USER:
                        errMap = new Pair<>(101004, "No such user, wrong userId.");
                        break;
                    default:
                        errMap = new Pair<>(100012, "Unknown error.");
                }
                if (callback != null) {
                    callback.onFailure(errMap.first, errMap.second);
                }
            }

            @Override
            public void onTimeout() {
                if (callback != null) {
                    callback.onFailure(100010, "timeout");
                }
            }
        };
        AckMicStatus ackMicStatus = new AckMicStatus(micMute, userId);
        dataChannelManager.sendRequest(ackMicStatus, responseCallback);
    }

    /**
     * Tries the message as a heartbeat reply first, then as a disconnect notice. A message that is
     * neither is logged at verbose level.
     */
    private void handleHbMsg(String label, String msg) {
        boolean handled = false;
        HeartBeatResponse heartBeatResponse = JsonUtils.fromJson(msg, HeartBeatResponse.class, true);
        if (heartBeatResponse != null && heartBeatResponse.isValid()) {
            // rtt is now minus the echoed timestamp: a request sent at 1000 and answered when the
            // clock reads 1040 gives 40 ms.
            MetricsHolder.getInstance().getPerfValues().rtt = System.currentTimeMillis() - heartBeatResponse.timestamp;
            if (!TextUtils.equals(token, heartBeatResponse.token)) {
                token = heartBeatResponse.token;
                LogUtils.i(TAG, "handleHeartBeatResponse() set mToken");
            }
            handled = true;
        }
        if (handled) {
            return;
        }
        DisconnectResponse disconnectResponse = JsonUtils.fromJson(msg, DisconnectResponse.class, true);
        if (disconnectResponse != null && disconnectResponse.isValid()) {
            int reason = 104001;
            // Code 0 maps to 104003, 1 to 104002, 2 to 104004, and anything else stays 104001.
            // doStop then records game_stop 0, 1, 2 or 9 for these.
            switch (disconnectResponse.code) {
                case 0:
                    reason = 104003;
                    break;
                case 1:
                    reason = 104002;
                    break;
                case 2:
                    reason = 104004;
                    break;
            }
            doStop(reason, "handleDisconnectResponse() " + disconnectResponse.message);
            handled = true;
        }
        if (handled) {
            return;
        }

        LogUtils.v(TAG, "onReceiveHbMsg() not handle. msg=" + msg);
    }

    /**
     * Returns true when the caller should abandon the reconnect. Any state other than RECONNECTING
     * ends the session through onReconnectFailure. If the state is already CLOSED, doStop returns
     * at once, so that case is only a warning, while any other state is logged as an error.
     */
    public final boolean checkStateDuringReconnection(String stage) {
        if (state != SessionState.RECONNECTING) {
            LogUtils.w(TAG, "checkStateDuringReconnection() stage=" + stage + " mState=" + state);
            if (state != SessionState.CLOSED) {
                LogUtils.e(TAG, "checkStateDuringReconnection() unexpected mState!");
            }
            onReconnectFailure("checkStateDuringReconnection() mState=" + state);
            return true;
        }
        return false;
    }

    public final void onReconnectFailure(String reason) {
        // 104006 is recorded by doStop as game_stop 5.
        doStop(104006, "onReconnectFailure() reason=" + reason);
    }

    public final void notifyError(int code, String message) {
        // The error code becomes doStop's reason; codes it does not list are recorded as game_stop
        // 9.
        doStop(code, message);
    }

    /**
     * A new peer connection (after a reconnect) gets the stored local video profile and volumes.
     */
    public final void afterConnected() {
        setLocalAVConfiguration();
    }

    public final boolean isConnectedAndChannelOpen() {
        // Most outgoing calls in this class require both conditions.
        return state == SessionState.CONNECTED
                && dataChannelOpen;
    }

    /**
     * The log text depends on the current state. In RECONNECTING, checkStateDuringReconnection
     * reads the volatile state again, which may have changed since the switch.
     */
    public void onRemoteSdpSet() {
        String sdpStatus = "";
        switch (state) {
            case INITED:
                sdpStatus = "start() set remote answer success.";
                break;
            case RECONNECTING:
                if (checkStateDuringReconnection("requestReconnect() setRemoteDescription()")) {
                    return;
                }
                LogUtils.i(TAG, "requestReconnect() onSuccess() waiting for onConnected()...");
                sdpStatus = "reconnect set remote answer success.";
                break;
            case CONNECTED:
                sdpStatus = "receive ClientMediaAck set remote answer success.";
                break;
            default:
                LogUtils.w(TAG, "setRemoteSdp callback in an unexpected state!");
        }
        LogUtils.d(TAG + "[SDP]", sdpStatus);
        MetricsReporter.getInstance().reportLog(sdpStatus);
    }

    /**
     * CLOSED is terminal. doStop never leaves it, and start() is accepted only in INITED.
     */
    public enum SessionState {
        /**
         * Starting value of the field; start() requires INITED.
         */
        INIT,
        INITED,
        /**
         * CONNECTED together with open channels lets input and requests go out.
         */
        CONNECTED,
        PENDING_RECONNECT,
        /**
         * The only state in which checkStateDuringReconnection lets a reconnect continue.
         */
        RECONNECTING,
        CLOSED
    }

    /**
     * What DataChannelMgr reports to the session: messages on its labels, and whether every
     * tracked channel is open.
     */
    interface SessionEventListener extends DataChannelMgr.MessageListener {
        /**
         * label is one of the values routed in the constructor, and msg's type depends on the
         * label.
         */
        void onMessage(String label, Object msg);

        /**
         * allOpen is stored into dataChannelOpen under stateLock.
         */
        void onDataChannelStateChange(boolean allOpen);
    }
}
