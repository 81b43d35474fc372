/*
 * Picks a video resolution that every HEVC and AVC decoder on the device can handle while keeping
 * the caller's aspect ratio. On first use it walks the regular codec list, intersects the
 * supported width and height ranges of all matching decoders, and caches the result in two static
 * fields. If no decoder matches, or before Lollipop, fixed 128–1920 ranges are used instead. The
 * public method then fits the requested size into those ranges, width first and height second.
 */
package com.tencent.tcr.sdk.api.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Pair;

import com.tencent.tcr.sdk.hide.Range;

public class VideoCapabilityUtil {

    /**
     * These stay null until the first call on Lollipop or later. After that, both are set together
     * and reused, so later calls skip the codec scan.
     */
    private static Range<Integer> sIntersectWidthRange;
    private static Range<Integer> sIntersectHeightRange;

    private static Pair<android.util.Range, android.util.Range> getIntersectSupportedRange() {
        MediaCodecList list = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        android.util.Range intersectWidthRange = null;
        android.util.Range intersectHeightRange = null;
        for (MediaCodecInfo codec : list.getCodecInfos()) {
            // Encoders are skipped, so only decoders narrow the ranges.
            if (codec.isEncoder()) {
                continue;
            }
            for (String type : codec.getSupportedTypes()) {
                if (!type.equals(MediaFormat.MIMETYPE_VIDEO_HEVC) && !type.equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities capabilities = codec.getCapabilitiesForType(type);
                android.util.Range<Integer> widthRange = capabilities.getVideoCapabilities().getSupportedWidths();
                android.util.Range<Integer> heightRange = capabilities.getVideoCapabilities().getSupportedHeights();
                // The first matching type seeds both ranges and later types narrow them.
                // android.util.Range.intersect throws IllegalArgumentException if the two ranges
                // do not overlap.
                if (intersectWidthRange == null || intersectHeightRange == null) {
                    intersectWidthRange = widthRange;
                    intersectHeightRange = heightRange;
                    continue;
                }
                intersectWidthRange = intersectWidthRange.intersect(widthRange);
                intersectHeightRange = intersectHeightRange.intersect(heightRange);
            }
        }
        // Both elements stay null when no HEVC or AVC decoder exists, and the caller then
        // substitutes the defaults.
        return new Pair(intersectWidthRange, intersectHeightRange);
    }

    public static Pair<Integer, Integer> getRecommendedResolution(int width, int height) {
        Range defaultWidthRange = new Range(128, 1920);
        Range defaultHeightRange = new Range(128, 1920);
        // MediaCodecList(int) and getCodecInfos need API 21, so older devices use the defaults
        // directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return getRecommendedResolution(defaultWidthRange, defaultHeightRange, width, height);
        }
        if (sIntersectWidthRange == null || sIntersectHeightRange == null) {
            Pair intersectRange = getIntersectSupportedRange();
            sIntersectWidthRange = intersectRange.first != null ? new Range((Integer) ((android.util.Range) intersectRange.first).getLower(),
                    (Integer) ((android.util.Range) intersectRange.first).getUpper()) : defaultWidthRange;
            sIntersectHeightRange = intersectRange.second != null ? new Range((Integer) ((android.util.Range) intersectRange.second).getLower(),
                    (Integer) ((android.util.Range) intersectRange.second).getUpper()) : defaultHeightRange;
        }
        return getRecommendedResolution(sIntersectWidthRange, sIntersectHeightRange, width, height);
    }

    // Returns null when no size with the requested aspect ratio fits both ranges.
    private static Pair<Integer, Integer> getRecommendedResolution(Range<Integer> widthRange,
                                                                   Range<Integer> heightRange, int width, int height) {
        // The ratio is height over width. E.g. 3840×2160 with 128–1920 ranges gives 0.5625, the
        // width clamps to 1920 and the height becomes 1080, which fits.
        float sizeRatio = (float) (1.0 * height / width);
        int recommendedWidth = widthRange.clamp(width);
        int recommendedHeight = (int) (recommendedWidth * sizeRatio);
        if (!heightRange.contains(recommendedHeight)) {
            recommendedHeight = heightRange.clamp(recommendedHeight);
            // Back-computing the width truncates. For 1080×2400 the ratio is about 2.2222 and the
            // height 2400 clamps to 1920. 1920/2.2222223 is just under 864, so the width becomes
            // 863.
            recommendedWidth = (int) (recommendedHeight / sizeRatio);
            if (!widthRange.contains(recommendedWidth)) {
                return null;
            }
        }
        return new Pair<>(recommendedWidth, recommendedHeight);
    }
}
