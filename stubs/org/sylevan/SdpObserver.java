// Stand-in for WebRTC's SDP observer interface (org.sylevan).
package org.sylevan;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sdp);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
