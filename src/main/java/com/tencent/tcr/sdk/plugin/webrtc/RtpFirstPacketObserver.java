/*
 * Handles the first-RTP-packet callback from a receiver by moving the work onto the client's
 * shared executor, where it measures the time since session start for the first audio or video
 * packet. Each media type is recorded once: a shared first-packet flag is checked, the cost goes
 * into the metrics holder and the reporter, and then the flag is set so repeat callbacks only log.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.plugin.impl.FirstPacketState;
import com.tencent.tcr.sdk.plugin.impl.SessionStartStatus;
import com.tencent.tcr.sdk.plugin.manager.MetricsReporter;

import org.sylevan.MediaStreamTrack;
import org.sylevan.RtpReceiver;

public class RtpFirstPacketObserver implements RtpReceiver.Observer {
    public RtpFirstPacketObserver(PeerConnectionClient.RemoteEventHandler observer) {
    }

    @Override
    public void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType) {
        // The callback returns at once; the flag check and reporting happen later on the executor.
        PeerConnectionClient.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("PeerConnectionClient", "onTrackInner() onFirstPacketReceived() mediaType="
                        + mediaType);
                if (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_AUDIO) {
                    FirstPacketState firstPacketState = FirstPacketState.FirstPacketStateHolder.INSTANCE;
                    if (firstPacketState.firstAudioPacketReceived) {
                        LogUtils.d("TimeCost", "onFirstAudioPacketReceived() mFirstAudioPacketReceived=true");
                    } else {
                        // Cost is wall-clock milliseconds since the session start time, e.g. start
                        // at 1000 and now at 1850 gives 850.
                        long cost = System.currentTimeMillis() - SessionStartStatus.getInstance().startTime;
                        LogUtils.i("TimeCost", "First Audio Packet Received: " + cost);

                        MetricsHolder.getInstance().perfValues.firstAudioPacketReceived = cost;

                        MetricsReporter.getInstance().report("1st_audio_pkt_received", cost);
                        // Setting the flag last makes later audio callbacks take the log-only
                        // branch.
                        firstPacketState.firstAudioPacketReceived = true;
                    }
                }
                // Video is handled by a separate check with its own flag, so audio and video are
                // each reported on their own first packet.
                if (mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO) {
                    FirstPacketState firstPacketState = FirstPacketState.FirstPacketStateHolder.INSTANCE;
                    if (firstPacketState.firstVideoPacketReceived) {
                        LogUtils.d("TimeCost", "onFirstVideoPacketReceived() mFirstVideoPacketReceived=true");
                    } else {
                        long cost = System.currentTimeMillis() - SessionStartStatus.getInstance().startTime;
                        LogUtils.i("TimeCost", "First Video Packet Received: " + cost);

                        MetricsHolder.getInstance().perfValues.firstVideoPacketReceived = cost;

                        MetricsReporter.getInstance().report("1st_video_pkt_received", cost);
                        firstPacketState.firstVideoPacketReceived = true;
                    }
                }
            }
        });
    }
}
