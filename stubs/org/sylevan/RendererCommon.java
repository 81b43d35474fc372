// Stand-in for WebRTC's renderer definitions (org.sylevan): the events a renderer reports.
package org.sylevan;

public class RendererCommon {
    public interface RendererEvents {
        void onFirstFrameRendered();

        void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation);

        /**
         * This and onStats are not in WebRTC's interface.
         */
        void onFrozenUpdated(boolean isNetWorkFreeze);

        void onStats(int frameWidth, int frameHeight, float fps, long receivedFrames, long droppedFrames);
    }
}
