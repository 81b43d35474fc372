/*
 * Handles two-finger pinch and pan on a view. onTouch acts only when more than one pointer is down
 * and routes the event through doScalingView. On a second finger down, doScalingView records the
 * finger positions and spacing; on each later move it either scales the view or shifts its pivot.
 * Scaling starts only once the spacing has changed by more than 100 from the start. Every pivot
 * and scale change is also reported to an optional ZoomListener, and resetZoom returns the view
 * seen in the last multi-touch event to scale 1.
 */
package com.tencent.tcr.sdk.api.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.component.utils.LogUtils;

import java.util.Locale;

public class PcZoomHandler implements View.OnTouchListener {

    private static final String TAG = "PcZoomHandler";
    /**
     * Its resetTouch is called on every move while two fingers are down, and when a two-finger
     * gesture ends.
     */
    private final PcTouchListener mTouchHandler;
    private float mMinScale = 1; //最小比例
    private float mMaxScale = 5; //最大比例

    /**
     * Set on a second finger down and cleared by resetPressState; move events are ignored while it
     * is false.
     */
    private boolean mPressSecondFinger = false;
    private float downX1 = 0f;
    private float downX2 = 0f;
    private float downY1 = 0f;
    private float downY2 = 0f;
    /**
     * Finger distance when the second finger went down; it stays fixed during the gesture, and
     * every move measures against it.
     */
    private float mSpacing;
    /**
     * True only when the gesture starts at scale 1, so the pivot jumps to the finger midpoint
     * once, on the first spreading move past the threshold.
     */
    private boolean mNeedPivoted = false;
    /**
     * Latches true once a threshold is crossed and stays true until resetPressState, so small
     * later spacing changes keep scaling instead of panning.
     */
    private boolean mStartScaled = false;
    private View mView;
    /**
     * Extra margins for setSelfPivot: left and top allow negative pivots down to minus that
     * amount, and right and bottom extend the upper limits past the view size.
     */
    private Rect mPinchOffset = new Rect();
    private ZoomListener mZoomListener;

    public PcZoomHandler(PcTouchListener touchHandler) {
        this.mTouchHandler = touchHandler;
    }

    private void doingPivot(View v, MotionEvent event) {
        float newSpacing = getSpacing(event);
        float subSpace = newSpacing - mSpacing;
        float addRatio = subSpace / v.getWidth();
        // 缩小时放大变化量
        if (subSpace < 0 && Math.abs(addRatio) > 0.01f) {
            addRatio *= 1.5;
        }
        float finalRatio = v.getScaleX() + addRatio;
        // Worked example: width 1000, start spacing 200, now 400 gives a subSpace of 200, which is
        // over 100, so scaling starts with an addRatio of 0.2, taking scale 1 to 1.2.
        boolean canMaximize = subSpace > 100;
        boolean canMinify = subSpace < -100 && v.getScaleX() > 1.1 && v.getScaleY() > 1.1;
        if (canMaximize || canMinify) {
            mStartScaled = true;
        }

        if (mStartScaled) {

            //两点中心点
            if (mNeedPivoted) {
                if (subSpace > 100) {
                    float centerX = (event.getX(0) + event.getX(1)) / 2f;
                    float centerY = (event.getY(0) + event.getY(1)) / 2f;
                    setPivot(v, centerX, centerY);
                    mNeedPivoted = false;
                }
            }

            // The result is clamped to the configured range, so with the defaults (1 to 5), 5.3
            // becomes 5 and 0.9 becomes 1.
            setScale(v, Math.min(Math.max(finalRatio, mMinScale), mMaxScale));
        } else {
            // Below the thresholds and while zoomed in, two fingers pan: the pivot moves opposite
            // to the midpoint's travel since the fingers went down. If both fingers moved right by
            // 30, offsetX is -30.
            if (v.getScaleX() > 1f) {
                float offsetX = -((event.getX(0) + event.getX(1) - downX1 - downX2) / 2f);
                float offsetY = -((event.getY(0) + event.getY(1) - downY1 - downY2) / 2f);
                setSelfPivot(v, offsetX, offsetY);
            }
        }
    }

    private float getSpacing(float x1, float x2, float y1, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    private float getSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private void resetPressState() {
        // The listener is reset and the scale latch cleared only if a two-finger gesture was
        // actually in progress.
        if (mPressSecondFinger) {
            mTouchHandler.resetTouch();
            mStartScaled = false;
        }
        mPressSecondFinger = false;
    }

    private void setPivot(View view, float pivotX, float pivotY) {
        view.setPivotX(pivotX);
        view.setPivotY(pivotY);
        if (mZoomListener != null) {
            mZoomListener.onPivot(pivotX,pivotY);
        }
    }

    private void setScale(View view, float scale) {
        if (view != null) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
        if (mZoomListener != null) {
            mZoomListener.onZoom(scale);
        }
    }

    /**
     * 调整 PivotXY，在缩放 View 时缩放中心可能不在 View 中心。
     */
    private void setSelfPivot(View view, float offsetX, float offsetY) {
        float pivotX = view.getPivotX() + offsetX;
        float pivotY = view.getPivotY() + offsetY;

        // Upper bounds for the pivot: the view size plus the right and bottom margins.
        int viewWidth = view.getWidth() + mPinchOffset.right;
        int viewHeight = view.getHeight() + mPinchOffset.bottom;
        if (pivotX < 0 && pivotY < 0) {
            pivotX = Math.max(-mPinchOffset.left, pivotX);
            pivotY = Math.max(-mPinchOffset.top, pivotY);
        } else if (pivotX > 0 && pivotY < 0) {
            pivotY = Math.max(-mPinchOffset.top, pivotY);
            pivotX = pivotX > viewWidth ? viewWidth : pivotX;
        } else if (pivotX < 0 && pivotY > 0) {
            pivotX = Math.max(-mPinchOffset.left, pivotX);
            pivotX = Math.min(pivotX, 0);
            pivotY = pivotY > viewHeight ? viewHeight : pivotY;
        } else {
            pivotX = pivotX > viewWidth ? viewWidth : pivotX;
            pivotY = pivotY > viewHeight ? viewHeight : pivotY;
        }
        // The pivot and the listener are updated only when clamping leaves an actual change.
        if (pivotX != view.getPivotX() || pivotY != view.getPivotY()) {
            setPivot(view, pivotX, pivotY);
        }
    }

    private void doScalingView(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                downX1 = 0f;
                downY1 = 0f;
                downX2 = 0f;
                downY2 = 0f;
                resetPressState();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 多只手指按下
                // 当有两点触摸时
                mPressSecondFinger = true;
                mSpacing = getSpacing(event);
                downX1 = event.getX(0);
                downX2 = event.getX(1);
                downY1 = event.getY(0);
                downY2 = event.getY(1);
                // An epsilon comparison detects an unzoomed view despite float rounding in the
                // scale.
                if (Math.abs(v.getScaleX() - 1) < 0.0001) {
                    mNeedPivoted = true;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP://多只手指松开
                resetPressState();
                break;
            case MotionEvent.ACTION_MOVE:// 多只手指移动
                if (mPressSecondFinger) {
                    mTouchHandler.resetTouch();
                    doingPivot(v, event);
                }
                break;
            default:
                LogUtils.d(TAG, String.format(Locale.ENGLISH, "do not handle doScalingView for event:%s", event));
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getPointerCount() > 1) {
            doScalingView(v, event);
            mView = v;
            return true;
        }
        return false;
    }

    /**
     * The offset is emptied during the reset and the saved rect is restored afterwards. If no
     * multi-touch event has arrived yet, mView is null: setScale then skips the view but still
     * notifies the listener.
     */
    public void resetZoom() {
        Rect pinchOffset = mPinchOffset;
        setZoomOffset(new Rect());
        setScale(mView, 1f);
        mPinchOffset = pinchOffset;
    }

    public void setZoomListener(ZoomListener listener) {
        mZoomListener = listener;
    }

    public void setZoomOffset(Rect zoomOffset) {
        mPinchOffset = zoomOffset;
    }

    /**
     * Ranges with minZoom of 0 or below, or maxZoom of 1 or below, are ignored and the old range
     * is kept, but the call is logged either way.
     */
    public void setZoomRatio(float minZoom, float maxZoom) {
        if (minZoom > 0 && maxZoom > 1) {
            mMinScale = minZoom;
            mMaxScale = maxZoom;
        }
        LogUtils.i(TAG, "scaling range[" + minZoom + "," + maxZoom + "]");
    }

    public interface ZoomListener {
        void onPivot(float pivotX, float pivotY);

        void onZoom(float zoomRatio);
    }
}
