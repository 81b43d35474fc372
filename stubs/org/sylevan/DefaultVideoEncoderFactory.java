// Stand-in for WebRTC's default (hardware, then software) video encoder factory (org.sylevan).
package org.sylevan;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {
    /**
     * All arguments are ignored; WebRTC's uses them to choose hardware encoders.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder,
                                      boolean enableH264HighProfile) {
    }
}
