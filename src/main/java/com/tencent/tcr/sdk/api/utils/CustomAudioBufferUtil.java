/*
 * Computes the byte size of one 10 ms chunk of 16-bit PCM audio for custom capture.
 */
package com.tencent.tcr.sdk.api.utils;

public class CustomAudioBufferUtil {

    private static final int BUFFERS_PER_SECOND = 100;
    private static final int CALLBACK_BUFFER_SIZE_MS = 10;

    public static int getCustomAudioCaptureDataBufferSize(int sampleRate, boolean isStereo) {
        int numSamples = sampleRate / BUFFERS_PER_SECOND;
        int channels = isStereo ? 2 : 1;
        int bytesPerSample = 2; // 16-bit PCM, 2 bytes per sample.
        // E.g. 48000 Hz stereo gives 480 samples × 2 bytes × 2 channels = 1920 bytes. Rates not
        // divisible by 100 are truncated, so 22050 Hz mono gives 220 × 2 = 440.
        return numSamples * bytesPerSample * channels;
    }
}
