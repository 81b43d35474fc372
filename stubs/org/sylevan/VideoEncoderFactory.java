// Stand-in for WebRTC's video encoder factory interface (org.sylevan); the stand-in encodes
// nothing.
package org.sylevan;

/**
 * Declares no methods, unlike WebRTC's, which has createEncoder.
 */
public interface VideoEncoderFactory {
}
