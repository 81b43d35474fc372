// Stand-in for WebRTC's video decoder factory interface (org.sylevan).
package org.sylevan;

/**
 * Declares no methods, unlike WebRTC's, which has createDecoder.
 */
public interface VideoDecoderFactory {
}
