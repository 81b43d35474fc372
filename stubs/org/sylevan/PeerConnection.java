// Stand-in for WebRTC's peer connection (org.sylevan), with no native code. Adding transceivers or
// the first data channel fires onRenegotiationNeeded once, shortly after the last change; the
// implicit setLocalDescription then makes an offer (or the answer to a remote offer) from the
// m-sections in the order added (see Sdp). Once both descriptions are set, the connection reaches
// the far end registered in REMOTES under the remote description's ICE user fragment: it fires
// onTrack for each media section the far end sends, CONNECTED (or FAILED when nothing answers),
// then opens its data channels. The far end then pushes media and messages through deliver*()
// and drops the link with disconnect(). Stats report what passed. Callbacks run on one signaling
// thread; data-channel, frame and stats callbacks run on the thread that delivers. After dispose()
// nothing more is called.
package org.sylevan;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.sylevan.audio.JavaAudioDeviceModule;

public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED }

    public enum BundlePolicy { BALANCED, MAXBUNDLE, MAXCOMPAT }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public int audioJitterBufferMaxPackets = 50;
        public boolean audioJitterBufferFastAccelerate;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;
        public boolean enableImplicitRollback;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);

        void onConnectionChange(PeerConnectionState newState);

        void onTrack(RtpTransceiver transceiver);
    }

    /** Part of the stand-in: the far end that a remote description's ICE user fragment leads to. */
    public interface Remote {
        int rttMs();

        void onConnected(PeerConnection connection);

        void onMessage(PeerConnection connection, String label, DataChannel.Buffer buffer);

        void onAudio(PeerConnection connection, byte[] pcm);

        void onVideo(PeerConnection connection, VideoFrame frame);

        void onClosed(PeerConnection connection);
    }

    /** Far ends by ICE user fragment; the stand-in's whole network. */
    public static final Map<String, Remote> REMOTES = new ConcurrentHashMap<>();

    static final ScheduledExecutorService SIGNALING = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "signaling_thread");
        thread.setDaemon(true);
        return thread;
    });

    private final PeerConnectionFactory factory;
    private final Observer observer;
    private final String ufrag = Sdp.newUfrag();
    private final List<RtpTransceiver> transceivers = new CopyOnWriteArrayList<>();
    private final Map<String, DataChannel> channels = new ConcurrentHashMap<>();
    private final Consumer<byte[]> captureSink = this::sendAudio;
    private int nextMid;
    private String applicationMid;
    private boolean dataNegotiated;
    private boolean negotiationPending;
    private SignalingState signalingState = SignalingState.STABLE;
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private volatile Remote remote;
    private volatile PeerConnectionState state = PeerConnectionState.NEW;
    private volatile boolean disposed;
    private String videoCodec = "";

    // Traffic, for the stats.
    private long videoFrames;
    private long videoBytes;
    private long videoPackets;
    private long frameWidth;
    private long frameHeight;
    private long audioPackets;
    private long audioBytes;
    private long dataBytes;
    private long audioPacketsSent;
    private long audioBytesSent;
    private long videoPacketsSent;
    private long videoBytesSent;
    private long checks;
    private double totalRoundTripTime;
    private long lastTimestampUs;
    private long legacyFrames;
    private long legacyTimeNs;

    PeerConnection(PeerConnectionFactory factory, Observer observer) {
        this.factory = factory;
        this.observer = observer;
        if (factory.audioDeviceModule instanceof JavaAudioDeviceModule) {
            ((JavaAudioDeviceModule) factory.audioDeviceModule).addCaptureSink(captureSink);
        }
    }

    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType) {
        RtpTransceiver transceiver;
        synchronized (this) {
            // Mids are numbered as made, from 0, and fixed at once, whereas WebRTC leaves a
            // transceiver's mid null until a description is set.
            transceiver = new RtpTransceiver(mediaType, String.valueOf(nextMid++), this::sendVideo);
            transceivers.add(transceiver);
        }
        negotiationNeeded();
        return transceiver;
    }

    public DataChannel createDataChannel(String label, DataChannel.Init init) {
        DataChannel channel = new DataChannel(label, this);
        channels.put(label, channel);
        synchronized (this) {
            if (applicationMid == null) {
                applicationMid = String.valueOf(nextMid++);
            } else {
                if (dataNegotiated && state == PeerConnectionState.CONNECTED) {
                    channel.setState(DataChannel.State.OPEN);
                }
                return channel;
            }
        }
        negotiationNeeded();
        return channel;
    }

    private void negotiationNeeded() {
        synchronized (this) {
            if (negotiationPending) {
                return;
            }
            negotiationPending = true;
        }
        // Fires 100 ms after the first change, at most once per wait, and is dropped when
        // signaling is not STABLE; WebRTC queues it with no fixed delay and raises it again once
        // signaling returns to stable.
        SIGNALING.schedule(() -> {
            synchronized (this) {
                negotiationPending = false;
                if (signalingState != SignalingState.STABLE) {
                    return;
                }
            }
            if (!disposed) {
                observer.onRenegotiationNeeded();
            }
        }, 100, TimeUnit.MILLISECONDS);
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public void setLocalDescription(SdpObserver sdpObserver) {
        // No candidates are gathered: onIceCandidate, onIceGatheringChange and
        // onIceConnectionChange are never called, unlike WebRTC, which gathers once a local
        // description is set.
        SIGNALING.execute(() -> {
            if (disposed) {
                return;
            }
            boolean answer = signalingState == SignalingState.HAVE_REMOTE_OFFER;
            if (answer) {
                localDescription = new SessionDescription(SessionDescription.Type.ANSWER,
                        Sdp.answer(remoteDescription.description, ufrag));
                setSignalingState(SignalingState.STABLE);
            } else {
                localDescription = new SessionDescription(SessionDescription.Type.OFFER, Sdp.offer(ufrag, sections()));
                setSignalingState(SignalingState.HAVE_LOCAL_OFFER);
            }
            sdpObserver.onSetSuccess();
            if (answer) {
                connect();
            }
        });
    }

    private synchronized List<Sdp.Section> sections() {
        List<Sdp.Section> sections = new ArrayList<>();
        for (RtpTransceiver transceiver : transceivers) {
            sections.add(new Sdp.Section(transceiver.kind(), transceiver.mid, "sendrecv"));
        }
        if (applicationMid != null) {
            sections.add(new Sdp.Section("application", applicationMid, "sendrecv"));
        }
        return sections;
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        SIGNALING.execute(() -> {
            if (disposed) {
                return;
            }
            boolean offer = sdp.type == SessionDescription.Type.OFFER;
            // Any text starting with v=0 is accepted, unlike WebRTC, which parses the whole SDP
            // and rejects bad lines.
            if (sdp.description == null || !sdp.description.startsWith("v=0")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription.");
                return;
            }
            // An offer is taken in any state, even over a local offer, whatever
            // enableImplicitRollback says, whereas WebRTC fails it there unless implicit rollback
            // is on.
            if (!offer && signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            remoteDescription = sdp;
            setSignalingState(offer ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            for (Sdp.Section section : Sdp.sections(sdp.description)) {
                if ("application".equals(section.kind)) {
                    dataNegotiated = true;
                    continue;
                }
                RtpTransceiver transceiver = transceiver(section, offer);
                // Only onTrack fires, once per transceiver; onAddTrack and onAddStream never do,
                // whereas WebRTC in Unified Plan also calls onAddTrack.
                boolean sends = section.direction.startsWith("send");
                if (transceiver != null && sends && !transceiver.trackFired) {
                    transceiver.trackFired = true;
                    observer.onTrack(transceiver);
                }
            }
            String codec = Sdp.videoCodec(sdp.description);
            if (!codec.equals(videoCodec) && factory.videoDecoderFactory instanceof VideoDecoderFactoryBase) {
                ((VideoDecoderFactoryBase) factory.videoDecoderFactory).decoderCreated(codec);
            }
            videoCodec = codec;
            sdpObserver.onSetSuccess();
            if (!offer) {
                connect();
            }
        });
    }

    private synchronized RtpTransceiver transceiver(Sdp.Section section, boolean create) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.mid.equals(section.mid)) {
                return transceiver;
            }
        }
        if (!create || !("video".equals(section.kind) || "audio".equals(section.kind))) {
            return null;
        }
        RtpTransceiver transceiver = new RtpTransceiver("video".equals(section.kind)
                ? MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO : MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO, section.mid,
                this::sendVideo);
        transceivers.add(transceiver);
        return transceiver;
    }

    private void setSignalingState(SignalingState newState) {
        if (signalingState != newState) {
            signalingState = newState;
            observer.onSignalingChange(newState);
        }
    }

    /** Runs on the signaling thread once an offer and its answer are both set. */
    private void connect() {
        // Connection state jumps straight to CONNECTED or FAILED with no ICE checks or timeouts,
        // unlike WebRTC, where this takes network round trips.
        if (remote == null) {
            Remote far = REMOTES.get(String.valueOf(Sdp.ufrag(remoteDescription.description)));
            setState(PeerConnectionState.CONNECTING);
            if (far == null) {
                setState(PeerConnectionState.FAILED);
                return;
            }
            remote = far;
            synchronized (this) {
                legacyTimeNs = System.nanoTime();
            }
            setState(PeerConnectionState.CONNECTED);
            JavaAudioDeviceModule adm = audioDeviceModule();
            if (adm != null && receiving(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) != null) {
                adm.startPlayout();
            }
            openChannels();
            far.onConnected(this);
        } else {
            openChannels();
        }
    }

    private void openChannels() {
        if (dataNegotiated) {
            for (DataChannel channel : channels.values()) {
                if (!disposed) {
                    channel.setState(DataChannel.State.OPEN);
                }
            }
        }
    }

    private void setState(PeerConnectionState newState) {
        state = newState;
        Logging.log(Logging.Severity.LS_INFO, "PeerConnection", "connection state: " + newState);
        if (!disposed) {
            observer.onConnectionChange(newState);
        }
    }

    private JavaAudioDeviceModule audioDeviceModule() {
        return factory.audioDeviceModule instanceof JavaAudioDeviceModule
                ? (JavaAudioDeviceModule) factory.audioDeviceModule : null;
    }

    private RtpTransceiver receiving(MediaStreamTrack.MediaType mediaType) {
        for (RtpTransceiver transceiver : transceivers) {
            if (transceiver.mediaType == mediaType && transceiver.trackFired) {
                return transceiver;
            }
        }
        return null;
    }

    void send(String label, DataChannel.Buffer buffer) {
        Remote far = remote;
        if (far != null && state == PeerConnectionState.CONNECTED) {
            SIGNALING.execute(() -> far.onMessage(this, label, buffer));
        }
    }

    /** Frames of the local video track on a sender. */
    private void sendVideo(VideoFrame frame) {
        Remote far = remote;
        if (far == null || state != PeerConnectionState.CONNECTED) {
            return;
        }
        long bytes = i420Size(frame);
        synchronized (this) {
            // Raw I420 sizes are counted in 1200-byte packets with no encoding, unlike WebRTC,
            // whose counts are of encoded RTP.
            videoPacketsSent += (bytes + 1199) / 1200;
            videoBytesSent += bytes;
        }
        far.onVideo(this, frame);
    }

    private static long i420Size(VideoFrame frame) {
        int w = frame.getBuffer().getWidth();
        int h = frame.getBuffer().getHeight();
        return (long) w * h + 2L * ((w + 1) / 2) * ((h + 1) / 2);
    }

    /** Local audio (custom capture) goes out while an enabled track is on an audio sender. */
    private void sendAudio(byte[] pcm) {
        Remote far = remote;
        if (far == null || state != PeerConnectionState.CONNECTED) {
            return;
        }
        for (RtpTransceiver transceiver : transceivers) {
            MediaStreamTrack track = transceiver.getSender().track();
            if (transceiver.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO && track != null && track.enabled) {
                synchronized (this) {
                    audioPacketsSent++;
                    audioBytesSent += pcm.length;
                }
                far.onAudio(this, pcm);
                return;
            }
        }
    }

    /** Part of the stand-in: a frame from the far end, through the decoder factory to the remote video track. */
    public boolean deliverVideo(VideoFrame frame) {
        RtpTransceiver transceiver = receiving(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
        if (disposed || state != PeerConnectionState.CONNECTED || transceiver == null) {
            return false;
        }
        long bytes = i420Size(frame);
        synchronized (this) {
            videoFrames++;
            videoBytes += bytes;
            videoPackets += (bytes + 1199) / 1200;
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
        }
        transceiver.getReceiver().onPacket(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO);
        VideoFrame decoded = factory.videoDecoderFactory instanceof VideoDecoderFactoryBase
                ? ((VideoDecoderFactoryBase) factory.videoDecoderFactory).decode(frame) : frame;
        if (decoded != null) {
            ((VideoTrack) transceiver.getReceiver().track()).deliver(decoded);
        }
        return true;
    }

    /** Part of the stand-in: 16-bit PCM from the far end, played out at the remote track's volume. */
    public boolean deliverAudio(byte[] pcm) {
        RtpTransceiver transceiver = receiving(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
        if (disposed || state != PeerConnectionState.CONNECTED || transceiver == null) {
            return false;
        }
        synchronized (this) {
            audioPackets++;
            audioBytes += pcm.length;
        }
        transceiver.getReceiver().onPacket(MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO);
        AudioTrack track = (AudioTrack) transceiver.getReceiver().track();
        JavaAudioDeviceModule adm = audioDeviceModule();
        if (adm != null && track.enabled) {
            byte[] out = pcm;
            if (track.volume != 1) {
                ByteBuffer in = ByteBuffer.wrap(pcm).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                ByteBuffer scaled = ByteBuffer.allocate(pcm.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                while (in.remaining() >= 2) {
                    double sample = in.getShort() * track.volume;
                    scaled.putShort((short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample)));
                }
                out = scaled.array();
            }
            adm.play(out);
        }
        return true;
    }

    /** Part of the stand-in: a message from the far end on the channel with that label. */
    public boolean deliverMessage(String label, DataChannel.Buffer buffer) {
        DataChannel channel = channels.get(label);
        if (disposed || state != PeerConnectionState.CONNECTED || channel == null) {
            return false;
        }
        synchronized (this) {
            dataBytes += buffer.data.remaining();
        }
        return channel.receive(buffer);
    }

    /** Part of the stand-in: the far end is gone. */
    public void disconnect() {
        SIGNALING.execute(() -> {
            if (remote != null && state == PeerConnectionState.CONNECTED) {
                remote = null;
                setState(PeerConnectionState.DISCONNECTED);
            }
        });
    }

    /**
     * Always true, with two fixed reports whatever track is passed; WebRTC's legacy stats filter
     * by the track and carry many more values.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        SIGNALING.execute(() -> {
            if (!disposed) {
                statsObserver.onComplete(legacyReports());
            }
        });
        return true;
    }

    public void getStats(RTCStatsCollectorCallback callback) {
        SIGNALING.execute(() -> {
            if (!disposed) {
                callback.onStatsDelivered(report());
            }
        });
    }

    private synchronized StatsReport[] legacyReports() {
        long now = System.nanoTime();
        long fps = now > legacyTimeNs ? Math.round((videoFrames - legacyFrames) * 1e9 / (now - legacyTimeNs)) : 0;
        legacyFrames = videoFrames;
        legacyTimeNs = now;
        String rate = String.valueOf(fps);
        double timestampMs = System.currentTimeMillis();
        return new StatsReport[]{
                new StatsReport("ssrc_1001_recv", "ssrc", timestampMs, new StatsReport.Value[]{
                        new StatsReport.Value("mediaType", "video"),
                        new StatsReport.Value("googCodecName", videoCodec),
                        new StatsReport.Value("googFrameWidthReceived", String.valueOf(frameWidth)),
                        new StatsReport.Value("googFrameHeightReceived", String.valueOf(frameHeight)),
                        new StatsReport.Value("googFrameRateReceived", rate),
                        new StatsReport.Value("googFrameRateDecoded", rate),
                        new StatsReport.Value("googFrameRateOutput", rate)}),
                new StatsReport("ssrc_1002_recv", "ssrc", timestampMs, new StatsReport.Value[]{
                        new StatsReport.Value("mediaType", "audio"),
                        new StatsReport.Value("googCodecName", "opus")})};
    }

    private synchronized RTCStatsReport report() {
        long timestampUs = Math.max(lastTimestampUs + 1, System.currentTimeMillis() * 1000);
        lastTimestampUs = timestampUs;
        Map<String, RTCStats> stats = new LinkedHashMap<>();
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("kind", "video");
        video.put("packetsReceived", videoPackets);
        // Loss, NACKs, drops and freezes are fixed at zero in these reports, whereas WebRTC
        // measures them.
        video.put("packetsLost", 0);
        video.put("nackCount", 0L);
        video.put("bytesReceived", BigInteger.valueOf(videoBytes));
        put(stats, timestampUs, "inbound-rtp", "RTCInboundRTPVideoStream_1001", video);
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("kind", "video");
        track.put("frameWidth", frameWidth);
        track.put("frameHeight", frameHeight);
        track.put("framesReceived", videoFrames);
        track.put("framesDecoded", videoFrames);
        track.put("framesDropped", 0L);
        track.put("freezeCount", 0L);
        track.put("totalFreezesDuration", 0.0);
        put(stats, timestampUs, "track", "RTCMediaStreamTrack_receiver_1001", track);
        Map<String, Object> audio = new LinkedHashMap<>();
        audio.put("kind", "audio");
        audio.put("packetsReceived", audioPackets);
        audio.put("packetsLost", 0);
        audio.put("bytesReceived", BigInteger.valueOf(audioBytes));
        put(stats, timestampUs, "inbound-rtp", "RTCInboundRTPAudioStream_1002", audio);
        Map<String, Object> sent = new LinkedHashMap<>();
        sent.put("kind", "audio");
        sent.put("packetsSent", audioPacketsSent);
        sent.put("bytesSent", BigInteger.valueOf(audioBytesSent));
        put(stats, timestampUs, "outbound-rtp", "RTCOutboundRTPAudioStream_2001", sent);
        Map<String, Object> sentVideo = new LinkedHashMap<>();
        sentVideo.put("kind", "video");
        sentVideo.put("packetsSent", videoPacketsSent);
        sentVideo.put("bytesSent", BigInteger.valueOf(videoBytesSent));
        put(stats, timestampUs, "outbound-rtp", "RTCOutboundRTPVideoStream_2002", sentVideo);
        Map<String, Object> transport = new LinkedHashMap<>();
        transport.put("bytesReceived", BigInteger.valueOf(videoBytes + audioBytes + dataBytes));
        transport.put("bytesSent", BigInteger.valueOf(audioBytesSent + videoBytesSent));
        put(stats, timestampUs, "transport", "RTCTransport_0_1", transport);
        Remote far = remote;
        if (far != null) {
            // Each report counts one ICE check, answered, at the far end's rttMs, unlike WebRTC,
            // where checks are real STUN traffic.
            double rtt = far.rttMs() / 1000.0;
            checks++;
            totalRoundTripTime += rtt;
            Map<String, Object> pair = new LinkedHashMap<>();
            pair.put("currentRoundTripTime", rtt);
            pair.put("totalRoundTripTime", totalRoundTripTime);
            pair.put("requestsSent", BigInteger.valueOf(checks));
            pair.put("responsesReceived", BigInteger.valueOf(checks));
            put(stats, timestampUs, "candidate-pair", "RTCIceCandidatePair_0", pair);
        }
        return new RTCStatsReport(timestampUs, stats);
    }

    private static void put(Map<String, RTCStats> stats, long timestampUs, String type, String id, Map<String, Object> members) {
        stats.put(id, new RTCStats(timestampUs, type, id, members));
    }

    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        state = PeerConnectionState.CLOSED;
        for (DataChannel channel : channels.values()) {
            channel.dispose();
        }
        JavaAudioDeviceModule adm = audioDeviceModule();
        if (adm != null) {
            adm.removeCaptureSink(captureSink);
            adm.stopPlayout();
        }
        Remote far = remote;
        remote = null;
        if (far != null) {
            far.onClosed(this);
        }
    }
}
