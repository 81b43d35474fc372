/*
 * Drives the ViewPort singleton directly by setting video size, view size, rotation and scale
 * type, then checks the rect it computes and the rects it hands to observers. Because the
 * singleton outlives each test, reset zeroes its fields and registers a fresh observer before
 * every test, and removeObservers drops that observer afterwards.
 */
package com.tencent.tcr.sdk.hide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.tencent.component.utils.ThreadUtils;
import com.tencent.tcr.sdk.api.view.TcrRenderView.ScaleType;
import com.tencent.tcr.sdk.api.view.TcrRenderView.VideoRotation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rects are (x, y, width, height), as ViewPort builds them. */
@RunWith(RobolectricTestRunner.class)
public class ViewPortTest {
    /**
     * A shared instance, so any field left set here would carry into the next test unless reset
     * clears it.
     */
    private final ViewPort viewPort = ViewPort.ViewPortHolder.INSTANCE;
    private final List<Object> told = new ArrayList<>();

    @Before
    public void reset() {
        viewPort.videoWidth = viewPort.videoHeight = viewPort.viewWidth = viewPort.viewHeight = 0;
        viewPort.viewRect = null;
        viewPort.scaleType = ScaleType.SCALE_ASPECT_FIT;
        viewPort.videoRotation = VideoRotation.ROTATION_0;
        // Each rect the ViewPort reports is recorded in order, so the tests can check both what
        // was sent and how many times.
        ViewPort.getInstance().addObserver((o, rect) -> told.add(rect));
    }

    @After
    public void removeObservers() {
        viewPort.deleteObservers();
    }

    @Test
    public void videoAndViewSizeGiveCentredFitRect() {
        // as RendererEventHandler hands the decoded size over, and TcrRenderView.onLayout the view size
        ThreadUtils.runOnUiThread(new VideoSizeTask(viewPort, 1920, 1080));
        // Only the video size is known and the view is still 0x0, so no rect is reported yet.
        assertTrue(told.isEmpty());
        // Fit scales by min(2400/1920, 1080/1080) = 1, giving 1920x1080, centred at x = (2400 -
        // 1920) / 2 = 240.
        viewPort.setViewSize(2400, 1080);

        assertEquals(List.of(new Rect(240, 0, 1920, 1080)), told);
        assertEquals(new Rect(240, 0, 1920, 1080), viewPort.viewRect);
    }

    @Test
    public void rotationCropFillAndUnchangedSizes() {
        new VideoSizeTask(viewPort, 1000, 500).run();
        viewPort.videoRotation = VideoRotation.ROTATION_90;
        viewPort.setViewSize(1000, 1000);
        // A 90-degree rotation swaps the video to 500x1000. That fits 1000x1000 at scale 1,
        // centred at x = 250.
        assertEquals(new Rect(250, 0, 500, 1000), viewPort.viewRect);

        viewPort.scaleType = ScaleType.SCALE_ASPECT_CROP;
        viewPort.updateViewPort();
        // Crop scales by max(1000/500, 1000/1000) = 2, giving 1000x2000, centred at y = (1000 -
        // 2000) / 2 = -500.
        assertEquals(new Rect(0, -500, 1000, 2000), viewPort.viewRect);

        viewPort.scaleType = ScaleType.SCALE_ASPECT_FILL;
        viewPort.updateViewPort();
        // Fill stretches the video over the whole view and ignores aspect.
        assertEquals(new Rect(0, 0, 1000, 1000), viewPort.viewRect);

        viewPort.setViewSize(1000, 1000);
        new VideoSizeTask(viewPort, 1000, 500).run();
        // Re-setting the same view and video sizes notifies no one. The count stays at three: one
        // rect from the first setViewSize and one from each updateViewPort.
        assertEquals(3, told.size());
    }
}
