/*
 * Records a new video size on a ViewPort and recomputes its rectangle, skipping the work and the
 * observer notification when the size is unchanged.
 */
package com.tencent.tcr.sdk.hide;

import com.tencent.component.utils.LogUtils;

import java.util.Locale;

public class VideoSizeTask implements Runnable {
    public final ViewPort viewPort;
    public final int width;
    public final int height;

    public VideoSizeTask(ViewPort viewPort, int width, int height) {
        this.viewPort = viewPort;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        if (viewPort.videoWidth == width && viewPort.videoHeight == height) {
            return;
        }
        viewPort.videoWidth = this.width;
        viewPort.videoHeight = this.height;
        LogUtils.d("ViewPort", String.format(Locale.ENGLISH, "setVideoSize[%d,%d]", width, height));
        // Runs after both fields are set, so the recompute never mixes old and new dimensions.
        viewPort.updateViewPort();
    }
}
