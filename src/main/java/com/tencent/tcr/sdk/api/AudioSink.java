/*
 * Receives played audio: the format first, then chunks of data.
 */
package com.tencent.tcr.sdk.api;

/**
 * 接收播放的音频数据
 */
public interface AudioSink {
    /**
     * 在第一次 onAudioData 之前回调一次
     */
    void onAudioFormat(int audioFormat, int channelConfig, int sampleRate);

    void onAudioData(byte[] data, int offset, int size);
}
