/*
 * Turns touches on a render view into remote mouse input for a session: cursor moves, short
 * clicks, long presses and double clicks. onTouch first offers each event to the zoom handler and
 * swallows extra-pointer down/up events. Other events run through markTouchDown, then
 * processTouchEvent for cursor movement, then determineClickEvents, whose timing rests on
 * LONG_PRESS and SINGLE_CLICK messages to mHandler. Absolute positions are scaled into a 0 to
 * MAXVALUE range using the viewport size pushed by the ViewPort observable. The session observer
 * stores cursor images and redraws the local cursor on the UI thread, and release() detaches both
 * observers.
 */
package com.tencent.tcr.sdk.api.view;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.component.utils.LogUtils;
import com.tencent.component.utils.ThreadUtils;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.CursorImageInfo;
import com.tencent.tcr.sdk.api.data.RemoteDesktopInfo;
import com.tencent.tcr.sdk.hide.HostEnvironment;
import com.tencent.tcr.sdk.hide.TcrRemoteSession;
import com.tencent.tcr.sdk.hide.ViewPort;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class PcTouchListener implements View.OnTouchListener, Observer {
    /**
     * Full scale of the remote coordinate range: a point on the viewport's right or bottom edge
     * maps to 8192.
     */
    private static final int MAXVALUE = 8192;
    private static final String TAG = "PcTouchListener";
    /**
     * Message codes for mHandler: LONG_PRESS is posted on a DOWN after the long-press timeout, and
     * SINGLE_CLICK is posted on an UP.
     */
    public static final int LONG_PRESS = 1;
    public static final int SINGLE_CLICK = 2;
    /**
     * Set when a second DOWN completes a double click, so that the UP that follows does not
     * schedule a single click.
     */
    private boolean mDoubleClickFinished;
    private OnClickListener mShortClickListener;
    // 长按时调用
    private OnClickListener mLongClickListener;
    private OnDoubleClickListener mDoubleClickListener;
    /**
     * Local cursor position in view pixels. In relative mode it grows by scaled finger deltas with
     * no clamping; in absolute mode it is overwritten with the finger position.
     */
    private float mAccumulatedX;
    private float mAccumulatedY;

    // 存储上一次的触摸事件信息
    private TouchEvent mLastTouch;

    private PcZoomHandler mPcZoomHandler = new PcZoomHandler(this);

    /**
     * Position of the first tap, used as the target of a double click.
     */
    private float mClickingPosX;

    private float mClickingPosY;

    /**
     * Position of the latest DOWN, the origin for the touch-slop test in isMoved.
     */
    private float mTouchDownX;

    private float mTouchDownY;

    /**
     * Taken from the ViewPort Rect's right and bottom. Both are zero until the first update, and
     * remote moves are skipped while either is zero.
     */
    private int mViewPortWidth;

    private int mViewPortHeight;

    private Bitmap mCursorBitmap;

    /**
     * True from a first DOWN until the click resolves; a DOWN arriving while it is true is treated
     * as a double click.
     */
    private boolean mIsClicking = false;

    private boolean mIsLongPressed = false;

    private boolean mIsMoving = false;

    /**
     * While -1, the next TouchEvent gets half the render view size as its initial movement, e.g.
     * (540,360) for a 1080x720 view. After that event both are set to 0, so this happens once per
     * instance.
     */
    private int mInitMovementX = -1;

    private int mInitMovementY = -1;

    private TcrRenderView mRenderView;

    private float mMoveSensitivity;

    private TcrRemoteSession mSession;

    /**
     * Offset of the pointing tip inside the cursor bitmap, subtracted when the image is placed.
     */
    private int mHotSpotX;

    private int mHotSpotY;

    // 当前是否画过鼠标
    private boolean mIsCursorShown = false;

    private boolean mIsRelativeMove = false;

    /**
     * Only MOVE events can count. Squared distances are compared, so no square root is needed:
     * with a slop of 8 the limit is 64, and deltas of (5,6) give 61, which is not a move. Deltas
     * are truncated to int first, and any exception yields false.
     */
    private static boolean isMoved(float touchDownX, float touchDownY, MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
            return false;
        }
        int touchSlop = ViewConfiguration.get(HostEnvironment.appContext).getScaledTouchSlop();
        boolean moved = false;
        try {
            int deltaX = (int) (touchDownX - event.getX(0));
            int deltaY = (int) (touchDownY - event.getY(0));
            moved = deltaX * deltaX + deltaY * deltaY > touchSlop * touchSlop;
        } catch (Exception ignored) {
        }
        return moved;
    }

    /**
     * Call once, as the last call: it sets mSession to null, and touch and cursor handling read
     * mSession.
     */
    public void release() {
        mSession.removeObserver(mSessionObserver);
        mSession = null;
        ViewPort.getInstance().deleteObserver(this);
    }

    /**
     * The default short and long listeners are separate PcClickListener instances, and no
     * double-click listener is set. The session must be a TcrRemoteSession, or the cast throws.
     */
    public PcTouchListener(TcrSession session) {
        mMoveSensitivity = 1.0f;
        mShortClickListener = new PcClickListener(session);
        mLongClickListener = new PcClickListener(session);
        mSession = (TcrRemoteSession) session;
        mSession.addObserver(mSessionObserver);
        ViewPort.getInstance().addObserver(this);
    }

    /**
     * Handles only CURSOR_IMAGE_INFO. It stores the hotspot and bitmap on the calling thread, then
     * posts updateCursor to the UI thread because that method touches the view. Null data or a
     * null bitmap keeps the previous cursor.
     */
    private final TcrSession.Observer mSessionObserver = new TcrSession.Observer() {
        @Override
        public void onEvent(TcrSession.Event event, Object data) {
            switch (event) {
                case CURSOR_IMAGE_INFO:
                    CursorImageInfo eventData = (CursorImageInfo) data;
                    if (eventData == null) {
                        LogUtils.w(TAG, "onEvent() EVENT_CURSOR_IMAGE_INFO, eventData=null");
                        return;
                    }
                    if (eventData.cursorBitmap == null) {
                        LogUtils.w(TAG, "onEvent() EVENT_CURSOR_IMAGE_INFO cursorBitmap=null");
                        return;
                    }
                    mHotSpotX = eventData.hotSpotX;
                    mHotSpotY = eventData.hotSpotY;
                    mCursorBitmap = eventData.cursorBitmap;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // release() may have run since this was posted.
                            if (mSession != null) {
                                updateCursor();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Codes: 0 for DOWN, 2 for MOVE, and 1 for anything else, such as UP or CANCEL.
     */
    private int actionType(MotionEvent event) {
        int actionType = 0;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            actionType = 0;
        } else {
            actionType = 1;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            actionType = 2;
        }
        return actionType;
    }

    private void clickDown() {
        LogUtils.d(TAG, "click down.");
        if (mShortClickListener != null) {
            mShortClickListener.onClickDown();
        }
    }

    private void clickUp() {
        LogUtils.d(TAG, "click up.");
        if (mShortClickListener != null) {
            mShortClickListener.onClickUp();
        }
    }

    /**
     * Click state machine. With no long-click or double-click listener, DOWN and UP go straight to
     * the short listener. Otherwise the first DOWN arms LONG_PRESS, and the resolution happens on
     * UP, on a second DOWN, or on a move beyond the slop.
     */
    private void determineClickEvents(MotionEvent event) {
        boolean longClickHandled = mLongClickListener != null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsMoving = false;
                if ((mLongClickListener != null) || (mDoubleClickListener != null)) {
                    // A second DOWN arrived before SINGLE_CLICK fired, so the pending single click
                    // is dropped and a double click is sent instead.
                    if (mIsClicking) {
                        mHandler.removeMessages(SINGLE_CLICK);
                        doubleClick();
                        mIsClicking = false;
                        mDoubleClickFinished = true;
                    } else {
                        mClickingPosX = event.getX(0);
                        mClickingPosY = event.getY(0);
                        pendingLongClickDown();
                        mIsClicking = true;
                    }
                } else {
                    clickDown();
                }
                break;
            case MotionEvent.ACTION_UP:
                mHandler.removeMessages(LONG_PRESS);
                LogUtils.v(TAG, "determineClickEvents() up");
                // The long press already fired on the handler, so this UP only ends it.
                if (longClickHandled && mIsLongPressed) {
                    longClickUp();
                } else if (mDoubleClickListener != null) {
                    if (mDoubleClickFinished) {
                        mDoubleClickFinished = false;
                    } else {
                        // Waiting one double-tap timeout leaves room for a second DOWN to turn this
                        // into a double click.
                        mHandler.sendEmptyMessageDelayed(SINGLE_CLICK, ViewConfiguration.getDoubleTapTimeout());
                    }
                } else {
                    if (mLongClickListener == null) {
                        clickUp();
                    } else {
                        // No double-click listener means there is nothing to wait for; posting the
                        // message still lets the handler clear mIsClicking.
                        mHandler.sendEmptyMessage(SINGLE_CLICK);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isMoved(mTouchDownX, mTouchDownY, event)) {
                    mHandler.removeMessages(LONG_PRESS);
                    LogUtils.v(TAG, "determineClickEvents() move");
                    // Only the first move beyond the slop acts. If a tap was pending, a
                    // short-click down is sent so the drag holds the button, and the pending click
                    // state is cleared.
                    if (!mIsMoving) {
                        if (mIsClicking) {
                            clickDown();
                        }
                        mIsMoving = true;
                        mIsClicking = false;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the remote cursor to the first tap's position before notifying, so the double click
     * lands where the first tap was.
     */
    private void doubleClick() {
        LogUtils.d(TAG, "double click.");
        if (mDoubleClickListener != null) {
            moveRemotePosTo(mClickingPosX, mClickingPosY);
            mDoubleClickListener.onDoubleClick();
        }
    }

    private int getRenderViewHeight() {
        if (mRenderView == null) {
            return 0;
        }
        return mRenderView.getHeight();
    }

    private int getRenderViewWidth() {
        if (mRenderView == null) {
            return 0;
        }
        return mRenderView.getWidth();
    }

    /**
     * Built without a Looper, so it runs on the looper of the thread that constructs this
     * listener. Both handled messages clear mIsClicking; an unknown code returns early and leaves
     * it unchanged.
     */
    public final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case LONG_PRESS:
                    mIsLongPressed = true;
                    longClickDown();
                    // Once a long press fires, any queued single click is dropped.
                    mHandler.removeMessages(SINGLE_CLICK);
                    break;
                case SINGLE_CLICK:
                    clickDown();
                    clickUp();
                    break;
                default:
                    LogUtils.d(TAG, String.format(Locale.ENGLISH, "do not handle Message for what:%d.", msg.what));
                    return true;
            }
            mIsClicking = false;
            return true;
        }
    });

    private void longClickDown() {
        LogUtils.d(TAG, "long click down.");
        if (mLongClickListener != null) {
            mLongClickListener.onClickDown();
        }
    }

    private void longClickUp() {
        LogUtils.d(TAG, "long click up.");
        if (mLongClickListener != null) {
            mLongClickListener.onClickUp();
        }
        mIsLongPressed = false;
    }

    private void markTouchDown(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTouchDownX = event.getX(0);
            mTouchDownY = event.getY(0);
        }
    }

    /**
     * Relative move used when the remote cursor is hidden. For example, a 30 px delta at
     * sensitivity 1 on a 1920-wide viewport sends 30*8192/1920 = 128. The value is truncated
     * toward zero, so deltas under about 0.23 px send 0.
     */
    private void moveDeltaToRemoteSystem(float deltaX, float deltaY) {
        if (mViewPortWidth != 0 && mViewPortHeight != 0) {
            mSession.getMouse().onMouseDeltaMove((int) (deltaX * mMoveSensitivity * MAXVALUE / mViewPortWidth),
                    (int) (deltaY * mMoveSensitivity * MAXVALUE / mViewPortHeight));
        } else {
            LogUtils.e(TAG, String.format(Locale.ENGLISH, "Cannot calculate remote pos, viewport:[%d,%d]",
                    mViewPortWidth, mViewPortHeight));
        }
    }

    private void moveRemotePosTo(float x, float y) {
        if (mViewPortWidth == 0 || mViewPortHeight == 0) {
            LogUtils.e(TAG, String.format(Locale.ENGLISH, "Cannot calculate remote pos, viewport:[%d,%d]",
                    mViewPortWidth, mViewPortHeight));
            return;
        }
        // Adds half the size difference between the viewport and the render view. For example, a
        // 1920-wide viewport and an 1800-wide view give an offset of 60, so x=900 becomes 960 and
        // maps to 960*8192/1920 = 4096.
        int offsetX = (mViewPortWidth - getRenderViewWidth()) / 2;
        int offsetY = (mViewPortHeight - getRenderViewHeight()) / 2;
        float limitedX = Math.min(Math.max(0, x + offsetX), mViewPortWidth);
        float limitedY = Math.min(Math.max(0, y + offsetY), mViewPortHeight);
        float calculatedX = limitedX * MAXVALUE / mViewPortWidth;
        float calculatedY = limitedY * MAXVALUE / mViewPortHeight;
        LogUtils.v(TAG, "move to calculated (" + (int) calculatedX + "," + (int) calculatedY
                + "),origin:[" + x + "," + y + "]offset:[" + offsetX + "," + offsetY + "]");
        mSession.getMouse().onMouseMoveTo((int) calculatedX, (int) calculatedY);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (processMultipleFinger(view, event)) {
            return true;
        }
        processSingleFinger(event);
        return true;
    }

    /**
     * Movement is the difference from the previous TouchEvent. After an UP clears mLastTouch, the
     * next event starts with zero movement, except for the very first event, which gets the
     * half-view initial value.
     */
    private TouchEvent obtainTouchEvent(MotionEvent event) {
        if (mInitMovementX == -1 || mInitMovementY == -1) {
            mInitMovementX = getRenderViewWidth() / 2;
            mInitMovementY = getRenderViewHeight() / 2;
        }
        TouchEvent touchEvent = new TouchEvent(actionType(event), event.getX(0), event.getY(0),
                mInitMovementX, mInitMovementY, System.currentTimeMillis());
        mInitMovementX = 0;
        mInitMovementY = 0;
        if (mLastTouch != null) {
            touchEvent.movementX = touchEvent.x - mLastTouch.x;
            touchEvent.movementY = touchEvent.y - mLastTouch.y;
        }
        mLastTouch = touchEvent;
        return touchEvent;
    }

    private void onMoveTo(float x, float y) {
        updateCursorPos(x, y);
        moveRemotePosTo(x, y);
    }

    private void pendingLongClickDown() {
        mIsLongPressed = false;
        mHandler.sendEmptyMessageDelayed(LONG_PRESS, ViewConfiguration.getLongPressTimeout());
        LogUtils.v(TAG, "pendingLongClickDown()");
    }

    /**
     * Extra-pointer down and up events are consumed even when the zoom handler declines them, so
     * they never reach the click logic. A two-finger MOVE the zoom handler declines still flows
     * on.
     */
    private boolean processMultipleFinger(View view, MotionEvent event) {
        if (mPcZoomHandler != null && mPcZoomHandler.onTouch(view, event)) {
            return true;
        }
        return event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN
                || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
    }

    /**
     * The DOWN position is recorded first. The cursor then moves before click handling, so a
     * double click started by this DOWN already has the cursor under the finger.
     */
    private void processSingleFinger(MotionEvent event) {
        markTouchDown(event);
        processTouchEvent(event);
        determineClickEvents(event);
    }

    /**
     * DOWN and MOVE both move the cursor. UP clears mLastTouch so the next gesture does not jump
     * by the gap between gestures. Other actions are ignored here.
     */
    private void processTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            processMoveEvent(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            processMoveEvent(event);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mLastTouch = null;
        }
    }

    /**
     * When the remote shows its cursor, the local cursor is drawn and an absolute position is
     * sent; otherwise only a scaled delta is sent. mLastTouch is updated even when desktop info is
     * null. In relative mode a 10 px finger move at sensitivity 2 moves the cursor 20 px.
     */
    public void processMoveEvent(MotionEvent event) {
        TouchEvent touchEvent = obtainTouchEvent(event);
        RemoteDesktopInfo tcrDisplayInfo = mSession.getRemoteDesktopInfo();
        if (tcrDisplayInfo == null) {
            LogUtils.d(TAG, "processMoveEvent(event) failed, remoteDesktopInfo=null");
            return;
        }
        if (tcrDisplayInfo.mCursorShowing) {
            if (mIsRelativeMove) {
                mAccumulatedX += touchEvent.movementX * mMoveSensitivity;
                mAccumulatedY += touchEvent.movementY * mMoveSensitivity;
                onMoveTo(mAccumulatedX, mAccumulatedY);
            } else {
                mAccumulatedX = touchEvent.x;
                mAccumulatedY = touchEvent.y;
                onMoveTo(mAccumulatedX, mAccumulatedY);
            }
        } else {
            moveDeltaToRemoteSystem(touchEvent.movementX, touchEvent.movementY);
        }
    }

    /**
     * Drops pending LONG_PRESS and SINGLE_CLICK so neither fires after the reset.
     */
    public void resetTouch() {
        LogUtils.d(TAG, "reset Touch");
        mTouchDownX = 0;
        mTouchDownY = 0;
        mHandler.removeMessages(LONG_PRESS);
        mHandler.removeMessages(SINGLE_CLICK);
        mIsClicking = false;
    }

    public void setDoubleClickListener(OnDoubleClickListener doubleClickListener) {
        mDoubleClickListener = doubleClickListener;
    }

    public void setLongClickListener(OnClickListener longClickListener) {
        mLongClickListener = longClickListener;
    }

    private boolean mCursorVisibility = true;

    /**
     * A sensitivity outside [0.01,10] keeps the previous value and logs a warning. Visibility is
     * applied to the view at once; later updateCursor calls show the cursor only when this flag
     * and the remote cursor state both allow it.
     */
    public void setMouseConfig(boolean isRelativeMove, float moveSensitivity, boolean visible) {
        mIsRelativeMove = isRelativeMove;
        mCursorVisibility = visible;
        if (moveSensitivity >= 0.01 && moveSensitivity <= 10) {
            mMoveSensitivity = moveSensitivity;
        } else {
            LogUtils.w(TAG, "setMouseConfig moveSensitivity failed,moveSensitivity needs to be in the range [0.01,10.0]."
                    + " Now moveSensitivity=" + mMoveSensitivity);
        }
        if (mRenderView != null) {
            mRenderView.setCursorVisibility(mCursorVisibility);
        }
    }

    /**
     * Needs a viewport width, desktop info with a nonzero screen height, a bitmap and a view, and
     * returns quietly without any of them. The width is bitmap height / remote height * viewport
     * width: a 32 px bitmap, a 1080-high remote and a 1920 viewport give 56. The first successful
     * call centres the cursor.
     */
    private void updateCursor() {
        if (mViewPortWidth == 0) {
            LogUtils.d(TAG, "updateCursor() mViewPortWidth=0");
            return;
        }
        RemoteDesktopInfo remoteDesktopInfo = mSession.getRemoteDesktopInfo();
        if (remoteDesktopInfo == null) {
            LogUtils.d(TAG, "updateCursor() remoteDesktopInfo=null");
            return;
        }
        if (remoteDesktopInfo.mScreenHeight == 0) {
            LogUtils.d(TAG, "updateCursor() mRemoteHeight=0");
            return;
        }
        if (mCursorBitmap == null) {
            LogUtils.d(TAG, "updateCursor() mCursorBitmap=null");
            return;
        }
        if (mRenderView == null) {
            LogUtils.d(TAG, "updateCursor() renderView=null");
            return;
        }
        int cursorImageWidth = (int) ((mCursorBitmap.getHeight() * 1.0d / remoteDesktopInfo.mScreenHeight) * mViewPortWidth);
        mRenderView.setCursorImage(mCursorBitmap, cursorImageWidth);
        if (mCursorVisibility) {
            mRenderView.setCursorVisibility(remoteDesktopInfo.mCursorShowing);
        } else {
            mRenderView.setCursorVisibility(false);
        }
        if (!mIsCursorShown) {
            updateCursorPos(getRenderViewWidth() / 2.0f, getRenderViewHeight() / 2.0f);
        }
        mIsCursorShown = true;
    }

    /**
     * Puts the hotspot under (x,y): with a hotspot of (4,2), a touch at (100,100) places the image
     * at (96,98).
     */
    private void updateCursorPos(float x, float y) {
        if (mRenderView == null) {
            LogUtils.d(TAG, "updateCursorPos() renderView=null");
            return;
        }
        mRenderView.setCursorPos((int) (x - mHotSpotX), (int) (y - mHotSpotY));
    }

    /**
     * The view's size drives the centring offset and the first cursor position; with no view, both
     * sizes read as 0.
     */
    public void setRenderView(TcrRenderView renderView) {
        mRenderView = renderView;
    }

    public void setShortClickListener(OnClickListener listener) {
        mShortClickListener = listener;
    }

    /**
     * A null handler turns off zoom handling; processMultipleFinger checks for it.
     */
    public void setZoomHandler(PcZoomHandler pcZoomHandler) {
        mPcZoomHandler = pcZoomHandler;
    }

    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ViewPort) {
            Rect rect = (Rect) data;
            mViewPortWidth = rect.right;
            mViewPortHeight = rect.bottom;
            updateCursor();
        }
    }

    public PcZoomHandler getZoomHandler() {
        return mPcZoomHandler;
    }

    public interface OnClickListener {
        void onClickDown();

        void onClickUp();
    }

    public interface OnDoubleClickListener {
        void onDoubleClick();
    }

    /**
     * actionType uses the codes from actionType(); movement is the per-event delta in view pixels;
     * eventTime is wall-clock milliseconds.
     */
    public static final class TouchEvent {
        public int actionType;

        public float x;

        public float y;

        public float movementX;

        public float movementY;

        public long eventTime;

        public TouchEvent(int actionType, float x, float y, float movementX, float movementY, long eventTime) {
            this.actionType = actionType;
            this.x = x;
            this.y = y;
            this.movementX = movementX;
            this.movementY = movementY;
            this.eventTime = eventTime;
        }
    }
}
