/*
 * Checks the resolution VideoCapabilityUtil recommends and the capture buffer size
 * CustomAudioBufferUtil gives.
 */
package com.tencent.tcr.sdk.api.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** No AVC/HEVC decoder is listed here, so the 128..1920 default ranges apply. */
    @Test
    public void recommendedResolutionKeepsAspectWithinDecoderRange() {
        // Width 2560 is over 1920, so both sides scale by 0.75 to 1920x1080, which keeps 16:9.
        assertEquals(Pair.create(1920, 1080), VideoCapabilityUtil.getRecommendedResolution(2560, 1440));
        // Height 2000 is over 1920, so both sides scale by 0.96 to 960x1920.
        assertEquals(Pair.create(960, 1920), VideoCapabilityUtil.getRecommendedResolution(1000, 2000));
        // Fitting a height of 20000 into 1920 leaves a width of 19.2, which is under the 128
        // minimum, so there is no result.
        assertNull(VideoCapabilityUtil.getRecommendedResolution(200, 20000));
    }

    @Test
    public void customAudioBufferHoldsTenMillisecondsOf16BitPcm() {
        // At 48000 Hz, 10 ms is 480 samples. At 2 bytes each that is 960, and the true flag
        // doubles it to 1920.
        assertEquals(1920, CustomAudioBufferUtil.getCustomAudioCaptureDataBufferSize(48000, true));
        // At 44100 Hz, 10 ms is 441 samples of 2 bytes, and the false flag leaves it undoubled.
        assertEquals(441 * 2, CustomAudioBufferUtil.getCustomAudioCaptureDataBufferSize(44100, false));
    }
}
