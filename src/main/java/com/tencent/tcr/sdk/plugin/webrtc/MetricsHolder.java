/*
 * Merges two kinds of WebRTC statistics into one shared PerfValue and hands it to Observers.
 * onComplete reads the legacy receive-side video SSRC report. onStatsDelivered turns the standard
 * stats report into a StatsRecord and derives per-interval rates and freeze figures by comparing
 * it with the previous record. Each callback raises its own flag, and notifyIfReady publishes only
 * once both have arrived, then resets both flags. start sets this instance on the client and
 * schedules a StatsDispatchTask every second; stop cancels it and drops the stored records so the
 * next run builds a fresh baseline.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import android.text.TextUtils;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.hide.TaskExecutors;
import com.tencent.tcr.sdk.plugin.constant.PerfValue;

import java.math.BigInteger;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.sylevan.RTCStats;
import org.sylevan.RTCStatsCollectorCallback;
import org.sylevan.RTCStatsReport;
import org.sylevan.StatsObserver;
import org.sylevan.StatsReport;

public class MetricsHolder extends Observable implements RTCStatsCollectorCallback, StatsObserver {

    /**
     * Marks a legacy int metric as not reported: onComplete copies an int into perfValues only
     * when it differs from this, so a metric that truly reads 0 leaves the older value in place.
     */
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
    }

    /**
     * Ring of the last ten per-interval freeze durations, newest at index 0; onStatsDelivered sums
     * and shifts it, and stop does not clear it.
     */
    public final double[] recentFreezeDurations = new double[10];

    /**
     * The single PerfValue that both callbacks write into and that observers are handed; this
     * class updates it in place and never replaces it.
     */
    public PerfValue perfValues = new PerfValue();
    /**
     * Record from the previous onStatsDelivered call and the base for every rate and freeze delta;
     * it is null before the first call and after stop.
     */
    public StatsRecord previousStats;
    /**
     * First record since start or stop, kept only for its timestamp to compute playTime.
     */
    public StatsRecord firstStats;

    /**
     * Handle of the periodic dispatch task; volatile so that stop on another thread sees the value
     * start stored.
     */
    public volatile ScheduledFuture<?> scheduledTask;

    /**
     * Holder idiom: INSTANCE is built once, by JVM class initialisation, when getInstance first
     * touches this class.
     */
    public static class InstanceHolder {
        public static final MetricsHolder INSTANCE = new MetricsHolder();
    }

    public static MetricsHolder getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Legacy stats callback: pulls receive-side video values out of the matching SSRC reports into
     * perfValues, then marks the legacy half ready and tries to publish.
     */
    @Override
    public void onComplete(StatsReport[] reports) {

        for (StatsReport report : reports) {
            LogUtils.v("[PerfValueCollector]", String.format(Locale.ENGLISH, "StatsReport:%s", report));

            // Alias, not a copy: writes through newValue change the shared perfValues directly.
            PerfValue newValue = perfValues;
            // Only receive-side SSRC reports pass, for example an id of ssrc_1234_recv; send-side
            // ids and other report types are only logged.
            if (report.type.equals("ssrc") && report.id.matches("ssrc_\\d+_recv")) {
                // 视频指标
                String value = "";
                // Each holder stays at 0 or empty when its key is missing from the report, and the
                // write-back below treats that as not reported.
                String codecName = "";
                int targetDelay = 0;
                int jitterBuffer = 0;
                String codecImplName = "";
                int currentDelay = 0;
                int decodeMs = 0;
                int firstFrameToDecoded = 0;
                int maxDecodeMs = 0;
                int renderDelayMs = 0;
                int minPlayoutDelayMs = 0;
                int interframeDelayMax = 0;
                int renderFrameRate = 0;
                int receiveFrameRate = 0;
                int decodeFrameRate = 0;

                // Every value is checked against each key, and if a name appears twice the later
                // value wins. A non-integer value for a numeric key makes Integer.parseInt throw
                // NumberFormatException out of the callback, which leaves the legacy flag unset.
                for (StatsReport.Value reportValue : report.values) {
                    if (reportValue.name.equals("mediaType")) {
                        value = reportValue.value;
                    }

                    if (reportValue.name.equals("googCodecName")) {
                        codecName = reportValue.value;
                    }

                    if (reportValue.name.equals("googTargetDelayMs")) {
                        targetDelay = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googJitterBufferMs")) {
                        jitterBuffer = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("codecImplementationName")) {
                        codecImplName = reportValue.value;
                    }

                    if (reportValue.name.equals("googCurrentDelayMs")) {
                        currentDelay = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googDecodeMs")) {
                        decodeMs = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googFirstFrameReceivedToDecodedMs")) {
                        firstFrameToDecoded = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googMaxDecodeMs")) {
                        maxDecodeMs = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googRenderDelayMs")) {
                        renderDelayMs = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googMinPlayoutDelayMs")) {
                        minPlayoutDelayMs = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googInterfameDelayMax")) {
                        interframeDelayMax = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googFrameRateOutput")) {
                        renderFrameRate = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googFrameRateReceived")) {
                        receiveFrameRate = Integer.parseInt(reportValue.value);
                    }

                    if (reportValue.name.equals("googFrameRateDecoded")) {
                        decodeFrameRate = Integer.parseInt(reportValue.value);
                    }

                }

                // 视频流：只写入非空/非零的指标
                if ("video".equals(value)) {
                    // codecName
                    if (!TextUtils.isEmpty(codecName)) {
                        // Reached only when mediaType was video; an audio receive report with a
                        // matching id is parsed but changes nothing.
                        newValue.codecName = codecName;
                    }

                    // targetDelay
                    if (targetDelay != DEFAULT_VALUE) {
                        newValue.targetDelay = targetDelay;
                    }

                    // jitterBuffer
                    if (jitterBuffer != DEFAULT_VALUE) {
                        newValue.jitterBufferDelay = jitterBuffer;
                    }

                    // codecImplName
                    if (!TextUtils.isEmpty(codecImplName)) {
                        newValue.codecImplName = codecImplName;
                    }

                    // currentDelay
                    if (currentDelay != DEFAULT_VALUE) {
                        newValue.currentDelay = currentDelay;
                    }

                    // decodeMs
                    if (decodeMs != DEFAULT_VALUE) {
                        newValue.decodeMs = decodeMs;
                    }

                    // firstFrameReceivedToDecodedMs
                    if (firstFrameToDecoded != DEFAULT_VALUE) {
                        newValue.firstFrameReceivedToDecodedMs = firstFrameToDecoded;
                    }

                    // maxDecodeMs
                    if (maxDecodeMs != DEFAULT_VALUE) {
                        newValue.maxDecodeMs = maxDecodeMs;
                    }

                    // renderDelayMs
                    if (renderDelayMs != DEFAULT_VALUE) {
                        newValue.renderDelayMs = renderDelayMs;
                    }

                    // minPlayoutDelayMs
                    if (minPlayoutDelayMs != DEFAULT_VALUE) {
                        newValue.minPlayoutDelayMs = minPlayoutDelayMs;
                    }

                    // interframeDelayMax
                    if (interframeDelayMax != DEFAULT_VALUE) {
                        newValue.interframeDelayMax = interframeDelayMax;
                    }

                    // renderFrameRate
                    if (renderFrameRate != DEFAULT_VALUE) {
                        newValue.renderFrameRate = renderFrameRate;
                    }

                    // receiveFrameRate
                    if (receiveFrameRate != DEFAULT_VALUE) {
                        newValue.receiveFrameRate = receiveFrameRate;
                    }

                    // decodeFrameRate
                    if (decodeFrameRate != DEFAULT_VALUE) {
                        newValue.decodedFrameRate = decodeFrameRate;
                    }
                }
            }
        }

        // Set even when no report matched, so an empty report array still counts as the legacy
        // half arriving.
        legacyStatsReceived = true;
        notifyIfReady();

    }

    /**
     * Arrival flags for the two callbacks since the last publish; notifyIfReady needs both to be
     * true and then clears both.
     */
    public boolean legacyStatsReceived = false;
    public boolean rtcStatsReceived = false;

    /**
     * Standard stats callback: condenses the report into a StatsRecord, and from the second call
     * on copies its counters into perfValues and derives per-interval rates against previousStats.
     */
    @Override
    public void onStatsDelivered(RTCStatsReport rtcStatsReport) {
        LogUtils.v("[PerfValueCollector]", "onStatsDelivered.timestampUs:" + rtcStatsReport.getTimestampUs());

        // Logs every stat at verbose level before any parsing, so the raw input is visible even
        // when a cast below throws.
        for (RTCStats stat : rtcStatsReport.getStatsMap().values()) {
            LogUtils.v("[PerfValueCollector]",
                    String.format(Locale.ENGLISH, "onStatsDelivered.stat:%s", stat));
        }

        // A fresh record is built on each call, so any member absent from this report reads 0
        // rather than carrying over.
        StatsRecord record = new StatsRecord();
        Map<String, RTCStats> statsMap = rtcStatsReport.getStatsMap();
        // Timestamp in microseconds, truncated from double to long; all the time arithmetic below
        // uses this unit.
        record.timestamp = (long) rtcStatsReport.getTimestampUs();

        for (Map.Entry<String, RTCStats> entry : statsMap.entrySet()) {

            Map<String, Object> members = entry.getValue().getMembers();
            String type = entry.getValue().getType();

            // Null for stats without a kind member, such as transport or candidate-pair;
            // equalsIgnoreCase then returns false, so only the branches that ignore kind can
            // match. A kind that is not a String throws ClassCastException.
            String kind = (String) members.get("kind");

            // Each member is null-checked first because getValue throws on null as well as on a
            // wrong type; when several stats match, the one iterated last overwrites the record.
            if ("inbound-rtp".equalsIgnoreCase(type) && "video".equalsIgnoreCase(kind)) {
                if (members.get("packetsReceived") != null) {
                    record.videoPacketsReceived = getValue(Long.class, members, "packetsReceived");
                }
                if (members.get("packetsLost") != null) {
                    record.videoPacketsLost = getValue(Integer.class, members, "packetsLost");
                }
                if (members.get("nackCount") != null) {
                    record.nackCount = getValue(Long.class, members, "nackCount");
                }
                if (members.get("bytesReceived") != null) {
                    record.videoBytesReceived = getBigIntegerValue(members, "bytesReceived").longValue();
                }
            }

            // Audio members are cast directly, so a value of another boxed type throws
            // ClassCastException instead of getValue's RuntimeException.
            if ("inbound-rtp".equalsIgnoreCase(type) && "audio".equalsIgnoreCase(kind)) {
                if (members.get("packetsReceived") != null) {
                    record.audioPacketsReceived = (Long) members.get("packetsReceived");
                }
                if (members.get("packetsLost") != null) {
                    record.audioPacketsLost = (Integer) members.get("packetsLost");
                }
                if (members.get("bytesReceived") != null) {
                    record.audioBytesReceived = ((BigInteger) members.get("bytesReceived")).longValue();
                }
            }

            // Bytes for the whole transport, which feed the overall bitrate rather than the
            // per-media ones.
            if ("transport".equalsIgnoreCase(type)) {
                if (members.get("bytesReceived") != null) {
                    record.bytesReceived = getBigIntegerValue(members, "bytesReceived").longValue();
                }
            }

            if ("outbound-rtp".equalsIgnoreCase(type) && "audio".equalsIgnoreCase(kind)) {
                if (members.get("packetsSent") != null) {
                    record.audioPacketsSent = getValue(Long.class, members, "packetsSent");
                }
                if (members.get("bytesSent") != null) {
                    record.audioBytesSent = getBigIntegerValue(members, "bytesSent").longValue();
                }
            }

            if ("outbound-rtp".equalsIgnoreCase(type) && "video".equalsIgnoreCase(kind)) {
                if (members.get("packetsSent") != null) {
                    record.videoPacketsSent = getValue(Long.class, members, "packetsSent");
                }
                if (members.get("bytesSent") != null) {
                    record.videoBytesSent = getBigIntegerValue(members, "bytesSent").longValue();
                }
            }

            // Cumulative frame and freeze counters of the video track; the freeze pair feeds the
            // per-interval delta below.
            if ("track".equalsIgnoreCase(type) && "video".equalsIgnoreCase(kind)) {
                if (members.get("frameWidth") != null) {
                    record.frameWidth = getValue(Long.class, members, "frameWidth");
                }
                if (members.get("frameHeight") != null) {
                    record.frameHeight = getValue(Long.class, members, "frameHeight");
                }
                if (members.get("framesReceived") != null) {
                    record.framesReceived = getValue(Long.class, members, "framesReceived");
                }
                if (members.get("framesDecoded") != null) {
                    record.framesDecoded = getValue(Long.class, members, "framesDecoded");
                }
                if (members.get("framesDropped") != null) {
                    record.framesDropped = getValue(Long.class, members, "framesDropped");
                }
                if (members.get("freezeCount") != null) {
                    record.freezeCount = getValue(Long.class, members, "freezeCount");
                }
                if (members.get("totalFreezesDuration") != null) {
                    record.totalFreezesDuration = getValue(Double.class, members, "totalFreezesDuration");
                }
            }

            // If the report holds several candidate pairs, the one iterated last supplies the rtt
            // and ping counts.
            if ("candidate-pair".equalsIgnoreCase(type)) {
                if (members.get("currentRoundTripTime") != null) {
                    // Converts seconds to whole milliseconds, truncating: 0.0456 s becomes 45 ms.
                    record.rttMs = (long) (getValue(Double.class, members, "currentRoundTripTime") * 1000.0);
                }
                if (members.get("totalRoundTripTime") != null) {
                    record.totalRoundTripTime = getValue(Double.class, members, "totalRoundTripTime");
                }
                if (members.get("responsesReceived") != null) {
                    record.responsesReceived = getBigIntegerValue(members, "responsesReceived").longValue();
                }
                if (members.get("requestsSent") != null) {
                    record.requestsSent = getBigIntegerValue(members, "requestsSent").longValue();
                }
            }
        }

        // The first record after start or stop becomes the fixed origin for playTime.
        if (firstStats == null) {
            firstStats = record;
        }

        // On the first call there is no base yet, so the record is only stored and perfValues
        // keeps its earlier contents, while the flag below still counts this half as arrived.
        if (previousStats != null) {
            PerfValue newValue = perfValues;
            double[] recentFreezeDurations = this.recentFreezeDurations;
            StatsRecord first = firstStats;
            //计算stun上的ping-request/ping-response指标
            newValue.stunPingRequest = record.requestsSent;
            newValue.stunPingResponse = record.responsesReceived;

            //枚举累计值
            newValue.framesReceived = record.framesReceived;
            newValue.framesDecoded = record.framesDecoded;
            newValue.framesDropped = record.framesDropped;
            newValue.packetsLost = record.videoPacketsLost;
            newValue.nackCount = record.nackCount;
            newValue.packetsReceived = record.videoPacketsReceived;

            newValue.audioPacketsLost = record.audioPacketsLost;
            newValue.audioPacketsReceived = record.audioPacketsReceived;
            newValue.audioPacketsSent = record.audioPacketsSent;
            newValue.audioBytesSent = record.audioBytesSent;
            newValue.videoPacketsSent = record.videoPacketsSent;
            newValue.videoBytesSent = record.videoBytesSent;

            newValue.frameWidth = record.frameWidth;
            newValue.frameHeight = record.frameHeight;
            newValue.rawRtt = record.rttMs;
            newValue.bytesReceived = record.bytesReceived;
            newValue.timestamp = record.timestamp;
            // Whole seconds elapsed since the first record, plus one, by integer division:
            // 2,500,000 µs later gives 2 + 1 = 3.
            newValue.playTime = (record.timestamp - first.timestamp) / 1000000 + 1;

            // Microseconds between this record and the previous one; rates are skipped when it is
            // 0, since the double division would give Infinity or NaN.
            long deltaTime = record.timestamp - previousStats.timestamp;
            if (deltaTime != 0) {
                //计算每秒的bitrate
                if (record.bytesReceived != 0) {
                    // The byte delta times 8 times 1e6, divided by the µs gap, gives bits per
                    // second: 250,000 more bytes over 1,000,000 µs gives 2,000,000. Each rate is
                    // updated only when its current counter is non-zero; otherwise the last value
                    // stays.
                    newValue.bitrate = (long) ((record.bytesReceived - previousStats.bytesReceived) * 8 * 1E6 / deltaTime);
                }

                if (record.videoBytesReceived != 0) {
                    newValue.videoBitrate = (long) ((record.videoBytesReceived - previousStats.videoBytesReceived) * 8 * 1E6 / deltaTime);
                }
                if (record.audioBytesReceived != 0) {
                    newValue.audioBitrate = (long) ((record.audioBytesReceived - previousStats.audioBytesReceived) * 8 * 1E6 / deltaTime);
                }

                if (record.videoBytesSent != 0) {
                    newValue.videoBitrateSent = (long) ((record.videoBytesSent - previousStats.videoBytesSent) * 8 * 1E6 / deltaTime);
                }
                if (record.audioBytesSent != 0) {
                    newValue.audioBitrateSent = (long) ((record.audioBytesSent - previousStats.audioBytesSent) * 8 * 1E6 / deltaTime);
                }

                //freeze count做差值
                if (record.freezeCount != 0) {
                    // Freeze figures are per interval: the cumulative count and duration minus the
                    // previous record's, updated only while the cumulative count is non-zero.
                    newValue.freezeCount = record.freezeCount - previousStats.freezeCount;
                    newValue.freezeDuration = record.totalFreezesDuration - previousStats.totalFreezesDuration;
                    // 累加之前10次的卡顿时长，并将窗口后移一位
                    newValue.freezeDurationLast10s = recentFreezeDurations[0];
                    // Sums all ten stored durations (index 0 was added just above) before shifting
                    // each one up a slot, so the new total excludes this interval. With
                    // ring[0]=0.2 and ring[9]=0.1, the total is 0.3 and the 0.1 drops out.
                    for (int i = 9; i > 0; i--) {
                        newValue.freezeDurationLast10s += recentFreezeDurations[i];
                        recentFreezeDurations[i] = recentFreezeDurations[i - 1];
                    }
                    // The current interval enters at index 0, so it counts toward the total on the
                    // next call.
                    recentFreezeDurations[0] = newValue.freezeDuration;
                }
            }
        }
        // Stored even on the first call, so the next call has a base.
        previousStats = record;
        rtcStatsReceived = true;
        notifyIfReady();
    }

    /**
     * Returns the member cast to clazz. It throws a RuntimeException naming the key when the
     * member is missing (isInstance is false for null) or of another boxed type, for example a
     * Long under packetsLost.
     */
    public static <T> T getValue(Class<T> clazz, Map<String, Object> members, String name) {
        Object value = members.get(name);

        if (!clazz.isInstance(value)) {
            throw new RuntimeException("The value of key:" + name + " is not type:" + clazz.getName());
        }
        return clazz.cast(value);
    }

    /**
     * Counters such as bytesReceived must arrive as BigInteger; callers then narrow them with
     * longValue.
     */
    public static BigInteger getBigIntegerValue(Map<String, Object> members, String name) {
        return getValue(BigInteger.class, members, name);
    }

    /**
     * Returns the live shared object, not a snapshot, so later callbacks keep changing what the
     * caller holds.
     */
    public PerfValue getPerfValues() {
        return perfValues;
    }

    /**
     * Publishes only after both callbacks have run since the last publish, in either order; a
     * repeated call from the same callback just sets its own flag again.
     */
    public final void notifyIfReady() {
        if (legacyStatsReceived && rtcStatsReceived) {
            // Observable ignores notifyObservers unless setChanged came first; observers receive
            // perfValues itself, not a copy.
            setChanged();
            notifyObservers(perfValues);
            clearChanged();
            LogUtils.v("[PerfValueCollector]", "update perf:" + perfValues);
            // Cleared so the next publish again waits for fresh data from both callbacks.
            legacyStatsReceived = false;
            rtcStatsReceived = false;
        }
    }

    /**
     * Polls both stats APIs of the client once a second; the freeze ring holds the last 10 of
     * these intervals.
     */
    public void start(PeerConnectionClient client) {
        // Set before scheduling, so the field is already in place when the first tick runs one
        // second later.
        client.statsCollector = this;
        scheduledTask = TaskExecutors.scheduler.scheduleAtFixedRate(new StatsDispatchTask(this, client), 1, 1,
                TimeUnit.SECONDS);
    }

    /**
     * Cancels polling and forgets the base records; perfValues, the freeze ring and the arrival
     * flags are left as they are and carry into a later start.
     */
    public void stop() {
        LogUtils.d("[PerfValueCollector]", "stop()");

        ScheduledFuture<?> task = scheduledTask;
        if (task != null) {
            // cancel(true) also interrupts a tick that is running at that moment.
            task.cancel(true);
        }
        scheduledTask = null;
        previousStats = null;
        firstStats = null;
    }

    /**
     * One snapshot of the standard stats: cumulative counters as reported, with 0 for every member
     * absent from that report.
     */
    public static class StatsRecord {
        public long timestamp;
        public long videoPacketsReceived;
        public int videoPacketsLost;
        public long nackCount;
        public long bytesReceived;
        public long videoBytesReceived;
        public long frameWidth;
        public long frameHeight;
        public long framesReceived;
        public long framesDecoded;
        public long framesDropped;
        public long rttMs;
        public long freezeCount;
        public double totalFreezesDuration;
        public double totalRoundTripTime;
        public long responsesReceived;
        public long requestsSent;

        public long audioPacketsReceived;
        public int audioPacketsLost;
        public long audioBytesReceived;

        public long audioPacketsSent;
        public long audioBytesSent;

        public long videoPacketsSent;
        public long videoBytesSent;

        @Override
        public String toString() {
            return "StatsRecord{" +
                    "timestamp=" + timestamp +
                    ", videoPacketsReceived=" + videoPacketsReceived +
                    ", videoPacketsLost=" + videoPacketsLost +
                    ", nackCount=" + nackCount +
                    ", bytesReceived=" + bytesReceived +
                    ", videoBytesReceived=" + videoBytesReceived +
                    ", frameWidth=" + frameWidth +
                    ", frameHeight=" + frameHeight +
                    ", framesReceived=" + framesReceived +
                    ", framesDecoded=" + framesDecoded +
                    ", framesDropped=" + framesDropped +
                    ", rtt=" + rttMs +
                    ", freezeCount=" + freezeCount +
                    ", totalFreezesDuration=" + totalFreezesDuration +
                    ", totalRoundTripTime=" + totalRoundTripTime +
                    ", responsesReceived=" + responsesReceived +
                    ", audioPacketsReceived=" + audioPacketsReceived +
                    ", audioPacketsLost=" + audioPacketsLost +
                    ", audioBytesReceived=" + audioBytesReceived +
                    ", audioPacketsSent=" + audioPacketsSent +
                    ", audioBytesSent=" + audioBytesSent +
                    ", videoPacketsSent=" + videoPacketsSent +
                    ", videoBytesSent=" + videoBytesSent +
                    '}';
        }
    }

}
