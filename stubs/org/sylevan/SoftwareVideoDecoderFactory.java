// Stand-in for WebRTC's software video decoder factory (org.sylevan).
package org.sylevan;

public class SoftwareVideoDecoderFactory extends VideoDecoderFactoryBase {
}
