// Stand-in for WebRTC's RTP transceiver (org.sylevan): a sender and a receiver under one mid.
package org.sylevan;

public class RtpTransceiver {
    final MediaStreamTrack.MediaType mediaType;
    final String mid;
    private final RtpSender sender;
    private final RtpReceiver receiver;
    boolean trackFired;

    RtpTransceiver(MediaStreamTrack.MediaType mediaType, String mid, VideoSink sendSink) {
        this.mediaType = mediaType;
        this.mid = mid;
        sender = new RtpSender(sendSink);
        String trackId = kind() + "_" + mid;
        receiver = new RtpReceiver(trackId, mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO
                ? new VideoTrack(trackId) : new AudioTrack(trackId));
    }

    String kind() {
        return mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO ? "video" : "audio";
    }

    /**
     * Gives the mid set at construction, while WebRTC returns null until the transceiver is
     * negotiated.
     */
    public String getMid() {
        return mid;
    }

    public RtpSender getSender() {
        return sender;
    }

    public RtpReceiver getReceiver() {
        return receiver;
    }
}
