// Stand-in for WebRTC's RTP receiver (org.sylevan): its observer hears of the first packet.
package org.sylevan;

public class RtpReceiver {
    public interface Observer {
        void onFirstPacketReceived(MediaStreamTrack.MediaType mediaType);
    }

    private final String id;
    private final MediaStreamTrack track;
    private volatile Observer observer;
    private boolean packetReceived;

    RtpReceiver(String id, MediaStreamTrack track) {
        this.id = id;
        this.track = track;
    }

    /**
     * WebRTC's receiver also offers getParameters and dispose, which this stub lacks.
     */
    public String id() {
        return id;
    }

    public MediaStreamTrack track() {
        return track;
    }

    public void SetObserver(Observer observer) {
        this.observer = observer;
    }

    void onPacket(MediaStreamTrack.MediaType mediaType) {
        Observer o = observer;
        if (o != null && !packetReceived) {
            packetReceived = true;
            o.onFirstPacketReceived(mediaType);
        }
    }
}
