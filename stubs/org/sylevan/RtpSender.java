// Stand-in for WebRTC's RTP sender (org.sylevan): the frames of the local video track it holds
// are sent on its connection.
package org.sylevan;

public class RtpSender {
    private final VideoSink sendSink;
    private volatile MediaStreamTrack track;

    RtpSender(VideoSink sendSink) {
        this.sendSink = sendSink;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public boolean setTrack(MediaStreamTrack newTrack, boolean takeOwnership) {
        if (track instanceof VideoTrack) {
            ((VideoTrack) track).removeSink(sendSink);
        }
        track = newTrack;
        if (newTrack instanceof VideoTrack) {
            ((VideoTrack) newTrack).addSink(sendSink);
        }
        // Always true; takeOwnership is ignored here.
        return true;
    }
}
