// Stand-in for WebRTC's ICE candidate (org.sylevan); the stand-in PeerConnection finds its peer by
// the ICE user fragment in the SDP, so it never trickles candidates.
package org.sylevan;

public class IceCandidate {
}
