/*
 * Sends each incoming frame to up to two optional sinks: the raw secondarySink first, then
 * sinkAdapter, which wraps the frame in a VideoFrameWrapper for an SDK VideoSink. Both fields are
 * volatile and each is read once into a local, so a sink replaced or cleared at the same time is
 * either called or skipped, but never used as null after its check.
 */
package com.tencent.tcr.sdk.plugin.impl;

import org.sylevan.VideoFrame;
import org.sylevan.VideoSink;

public class VideoSinkDispatcher implements VideoSink {
    public volatile SinkAdapter sinkAdapter;
    public volatile VideoSink secondarySink;

    public static class SinkAdapter implements VideoSink {
        public com.tencent.tcr.sdk.api.VideoSink apiSink;

        public SinkAdapter(com.tencent.tcr.sdk.api.VideoSink videoSink) {
            this.apiSink = videoSink;
        }

        @Override
        public void onFrame(VideoFrame videoFrame) {
            this.apiSink.onFrame(new VideoFrameWrapper(videoFrame));
        }
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        VideoSink videoSink = this.secondarySink;
        if (videoSink != null) {
            videoSink.onFrame(videoFrame);
        }
        SinkAdapter sinkAdapter = this.sinkAdapter;
        if (sinkAdapter != null) {
            sinkAdapter.onFrame(videoFrame);
        }
    }
}
