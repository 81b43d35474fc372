// Stand-in for WebRTC's default (hardware, then software) video decoder factory (org.sylevan).
package org.sylevan;

public class DefaultVideoDecoderFactory extends VideoDecoderFactoryBase {
    /**
     * Ignores the EGL context; WebRTC's decodes into textures with it.
     */
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
