package com.tencent.tcr.sdk.plugin.webrtc;

import com.tencent.tcr.sdk.api.VideoFrameBufferCallback;

import java.nio.ByteBuffer;

import org.sylevan.VideoDecoderFactoryBase;
import org.sylevan.VideoFrame;

/**
 * Decoder factory used when the app takes the video frames itself: each frame goes to the app's
 * callback as one I420 buffer (Y, then U, then V) and not to the video track's sinks.
 */
public class CallbackVideoDecoderFactory extends VideoDecoderFactoryBase {
    public final VideoFrameBufferCallback callback;

    public CallbackVideoDecoderFactory(VideoFrameBufferCallback callback) {
        this.callback = callback;
    }

    @Override
    public VideoFrame decode(VideoFrame frame) {
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        ByteBuffer y = i420.getDataY();
        ByteBuffer u = i420.getDataU();
        ByteBuffer v = i420.getDataV();
        // Sized to the remaining bytes of the three planes; unpadded 640x480 gives 307200 + 76800
        // + 76800 = 460800 bytes.
        ByteBuffer data = ByteBuffer.allocateDirect(y.remaining() + u.remaining() + v.remaining());
        data.put(y).put(u).put(v);
        // flip sets position to 0 and limit to the bytes written, so the callback reads from the
        // start.
        data.flip();
        callback.onFrameBuffer(data, i420.getWidth(), i420.getHeight(), frame.getTimestampNs());
        // The callback holds a copy in data, so the I420 buffer can be released right after.
        i420.release();
        return null;
    }
}
