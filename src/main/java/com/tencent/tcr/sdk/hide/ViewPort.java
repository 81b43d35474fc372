/*
 * Computes where the video is drawn inside the render view and publishes the result to observers.
 * updateViewPort combines the video size with the view size and scale type into viewRect, then
 * notifies observers with it. For 90 and 270 degree rotations the video width and height are
 * swapped first. VideoSizeTask and setViewSize feed sizes in and recompute only on change; adding
 * an observer also recomputes. Both sizes start at 0, so nothing is published until both are
 * known.
 */
package com.tencent.tcr.sdk.hide;

import android.graphics.Rect;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.view.TcrRenderView.ScaleType;
import com.tencent.tcr.sdk.api.view.TcrRenderView.VideoRotation;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * calculate clipped view of TcrRenderView based on size of video and view and ScaleType
 */
public class ViewPort extends Observable {

    public static class ViewPortHolder {
        public static final ViewPort INSTANCE = new ViewPort();
    }
    public static ViewPort getInstance() {
        return ViewPortHolder.INSTANCE;
    }

    public static final int DEFAULT_SIZE = 0;

    public int videoWidth = DEFAULT_SIZE;
    public int videoHeight = DEFAULT_SIZE;

    public int viewWidth = DEFAULT_SIZE;
    public int viewHeight = DEFAULT_SIZE;

    /**
     * Last rectangle computed; null until updateViewPort first gets past its checks.
     */
    public Rect viewRect;

    public VideoRotation videoRotation = VideoRotation.ROTATION_0;
    public ScaleType scaleType = ScaleType.SCALE_ASPECT_FIT;

    public final void updateViewPort() {
        if (videoRotation == null) {
            LogUtils.v("ViewPort", "updateViewPort() mVideoRotation=null");
            return;
        }

        // getValue() / 90 is odd for 90 and 270, so width and height swap: a 1920x1080 video
        // rotated 90 is treated as 1080x1920.
        int width = (videoRotation.getValue() / 90) % 2 == 0 ? videoWidth : videoHeight;
        int height = (videoRotation.getValue() / 90) % 2 == 0 ? videoHeight : videoWidth;
        if (width < 1 || height < 1) {
            LogUtils.v("ViewPort", "updateViewPort() video size < 1 [" + width + "," + height + "]");
            return;
        }
        
        // the clip rectangle is only computed once the view size is known
        if (this.viewWidth < 1 || this.viewHeight < 1) {
            LogUtils.v("ViewPort", "updateViewPort() view size < 1 [" + viewWidth + "," + viewHeight + "]");
            return;
        }
        
        if (scaleType == null) {
            LogUtils.v("ViewPort", "updateViewPort() mScaleType=null");
            return;
        }

        double videoRatio = 1.0 * width / height;
        double viewRatio = 1.0 * viewWidth / viewHeight;
        LogUtils.d("ViewPort", String.format(Locale.ENGLISH, "scaleType:%s video[%d,%d]:%3f view[%d,%d]:%3f",
                scaleType, width, height, videoRatio, viewWidth, viewHeight, viewRatio));
        Rect newVP = null;
        switch (scaleType) {
            case SCALE_ASPECT_FILL:
                // Fill uses the whole view and ignores the aspect ratio.
                newVP = new Rect(0, 0, this.viewWidth, this.viewHeight);
                break;
            case SCALE_ASPECT_FIT:
                // Fit keeps the whole video visible. A 2000x1000 video (ratio 2) in a 1000x2000
                // view (0.5) takes the else branch: height 1000 / 2 = 500, offset (2000 - 500) / 2
                // = 750.
                if (viewRatio > videoRatio) {
                    // vertical black band
                    int actualViewWidth = (int) (videoRatio * viewHeight);
                    int actualViewX = (viewWidth - actualViewWidth) / 2;
                    newVP = new Rect(actualViewX, 0, actualViewWidth, viewHeight);
                } else {
                    // horizontal black band
                    int actualViewHeight = (int) (viewWidth / videoRatio);
                    int actualViewY = (viewHeight - actualViewHeight) / 2;
                    newVP = new Rect(0, actualViewY, viewWidth, actualViewHeight);
                }
                break;
            case SCALE_ASPECT_CROP:
                // Crop fills the view and lets the video overflow, so the offset goes negative. A
                // 2000x1000 video (ratio 2) in a 3000x1000 view (3) gives height 3000 / 2 = 1500,
                // offset (1000 - 1500) / 2 = -250.
                if (viewRatio > videoRatio) {
                    // vertical crop
                    int actualViewHeight = (int) (viewWidth / videoRatio);
                    int actualViewY = (viewHeight - actualViewHeight) / 2;
                    newVP = new Rect(0, actualViewY, viewWidth, actualViewHeight);
                } else {
                    // horizontal crop
                    int actualViewWidth = (int) (videoRatio * viewHeight);
                    int actualViewX = (viewWidth - actualViewWidth) / 2;
                    newVP = new Rect(actualViewX, 0, actualViewWidth, viewHeight);
                }
                break;
            default:
                throw new IllegalArgumentException(String.format(Locale.ENGLISH, "unexpected ScaleType:%s", scaleType));
        }
        viewRect = newVP;

        LogUtils.v("ViewPort", "updateViewPort() new ViewPort:" + viewRect);
        // Observers are notified after every recompute that gets this far, even when the rectangle
        // is unchanged.
        setChanged();
        notifyObservers(viewRect);
        clearChanged();
    }

    /**
     * Called from TcrRenderView.onLayout; recomputes only when the size changed, as VideoSizeTask
     * does for the video size.
     */
    public void setViewSize(int width, int height) {
        if (viewWidth == width && viewHeight == height) {
            return;
        }
        viewWidth = width;
        viewHeight = height;
        updateViewPort();
    }

    @Override
    public synchronized void addObserver(Observer observer) {
        super.addObserver(observer);
        updateViewPort();
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public VideoRotation getVideoRotation() {
        return videoRotation;
    }
}
