// Stand-in for the fork's decoder factory base (org.sylevan). The stand-in receives frames already
// decoded: each received frame passes through decode() on its way to the video track, and the
// observer hears of the decoder made for the negotiated codec.
package org.sylevan;

public abstract class VideoDecoderFactoryBase implements VideoDecoderFactory {
    public interface DecoderObserver {
        void onDecoderCreated(String codecName);
    }

    private volatile DecoderObserver decoderObserver;

    public void setDecoderObserver(DecoderObserver observer) {
        decoderObserver = observer;
    }

    void decoderCreated(String codecName) {
        DecoderObserver observer = decoderObserver;
        if (observer != null) {
            observer.onDecoderCreated(codecName);
        }
    }

    /** Returns the frame for the video track, or null to keep it from the track's sinks. */
    public VideoFrame decode(VideoFrame frame) {
        return frame;
    }
}
