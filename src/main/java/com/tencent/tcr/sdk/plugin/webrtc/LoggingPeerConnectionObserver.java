/*
 * Peer connection observer that only logs: each callback writes one debug line describing the
 * event, keeping no state and passing nothing on. A static helper turns a list of tracks into a
 * compact text of the count plus id and kind per track, used here for removed streams.
 */
package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.component.utils.LogUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.sylevan.DataChannel;
import org.sylevan.IceCandidate;
import org.sylevan.MediaStream;
import org.sylevan.MediaStreamTrack;
import org.sylevan.PeerConnection;
import org.sylevan.RtpReceiver;
import org.sylevan.RtpTransceiver;

public class LoggingPeerConnectionObserver implements PeerConnection.Observer {
    /**
     * Builds text such as "size:2,[id:a kind:audio],[id:b kind:video]"; an empty list gives just
     * "size:0", and a null list or null element throws.
     */
    public static String describeTracks(List<? extends MediaStreamTrack> tracks) {
        StringBuilder sb = new StringBuilder();
        sb.append("size:").append(tracks.size());
        for (int i = 0; i < tracks.size(); i++) {
            sb.append(",");
            MediaStreamTrack track = tracks.get(i);
            // Locale.ENGLISH keeps the formatted text independent of the device locale.
            sb.append(String.format(Locale.ENGLISH, "[id:%s kind:%s]", track.id(), track.kind()));
        }
        return sb.toString();
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
        LogUtils.d("PeerConnectionObserver", "onSignalingChange() " + signalingState);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
        LogUtils.d("PeerConnectionObserver", "onIceConnectionChange() " + iceConnectionState);
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {
        LogUtils.d("PeerConnectionObserver", "onIceConnectionReceivingChange() " + b);
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        LogUtils.d("PeerConnectionObserver", "onIceGatheringChange() " + iceGatheringState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        LogUtils.d("PeerConnectionObserver", "onIceCandidate() " + iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        // Arrays.toString lists each removed candidate and gives "null" for a null array.
        LogUtils.d("PeerConnectionObserver", "onIceCandidatesRemoved() " + Arrays.toString(iceCandidates));
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Unlike onRemoveStream, this logs the track lists' own toString output rather than the
        // compact form.
        LogUtils.d("PeerConnectionObserver", "onAddStream() " + mediaStream.videoTracks + " " + mediaStream.audioTracks);
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {
        LogUtils.d("PeerConnectionObserver", "onRemoveStream()"
                + "video " + describeTracks(mediaStream.videoTracks)
                + "audio " + describeTracks(mediaStream.audioTracks));
    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {
        // Only the label is logged; the channel is not stored or given an observer here.
        LogUtils.d("PeerConnectionObserver", "onDataChannel() label:" + dataChannel.label());
    }

    @Override
    public void onRenegotiationNeeded() {
        LogUtils.d("PeerConnectionObserver", "onRenegotiationNeeded");
    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {
        // The receiver's track can be null, so the track part is added only when present; the
        // streams array is used without a null check.
        String trackDesc = "";
        MediaStreamTrack track = rtpReceiver.track();
        if (track != null) {
            trackDesc = " track.kind:" + track.kind() + " track.id:" + track.id();
        }
        LogUtils.d("PeerConnectionObserver",
                "onAddTrack() receiver.id:" + rtpReceiver.id()
                        + " streams.size:" + mediaStreams.length
                        + trackDesc);
    }

    @Override
    public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
        LogUtils.d("PeerConnectionObserver", "onConnectionChange() " + newState);
    }

    @Override
    public void onTrack(RtpTransceiver transceiver) {
        // The receiver track may be null here as well, which is logged as the word null.
        MediaStreamTrack track = transceiver.getReceiver().track();
        LogUtils.d("PeerConnectionObserver",
                "onTrack() transceiver.getMid:" + transceiver.getMid()
                        + " receiver.id:" + transceiver.getReceiver().id()
                        + " track:" + (track == null ? "null" : (track.kind() + " id:" + track.id()))
        );
    }
}
