/*
 * An abstract FrameLayout hosting a subclass-created render view that fills it, with an optional
 * cursor view drawn on top. Key events, generic motion events and captured pointer events go to an
 * InputDeviceEventHandler built from the session, unless input handling is disabled; then normal
 * FrameLayout dispatch runs. The touch listener set on it is remembered so handleMotion can replay
 * events through it with this view's transform undone. PcTouchListener and MobileTouchListener
 * instances are handed a reference back to this view. Layout size changes are pushed into the
 * shared ViewPort instance.
 */
package com.tencent.tcr.sdk.api.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.hide.ViewPort;

import java.util.Map;

public abstract class TcrRenderView extends FrameLayout {
    private static final String TAG = "TcrRenderView";
    public final TcrRenderViewType mTcrRenderViewType;
    public final View mRenderView;
    public Observer mObserver;
    private final InputDeviceEventHandler mInputDeviceEventHandler;
    private boolean mEnableInputDeviceEventHandler = true;
    /**
     * True until the first captured pointer event seeds the accumulated cursor position from the
     * cursor view's position.
     */
    private boolean isMouseInputFirst = true;

    private View.OnTouchListener mOnTouchListener;
    private View mCursor;
    /**
     * Absolute cursor position, built by summing the relative deltas from captured pointer moves.
     */
    private float           mCursorCoordinateX = 0;
    private float           mCursorCoordinateY = 0;


    public TcrRenderView(Context context, TcrRenderViewType type, TcrSession session) {
        super(context);
        mTcrRenderViewType = type;
        // Called from the super constructor chain before subclass field initialisers run, so
        // implementations must not rely on their own instance fields.
        mRenderView = createRenderView(type);
        mRenderView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the container is focusable, so it, not the render view, takes focus for key input.
        mRenderView.setFocusable(false);
        addView(mRenderView);
        setFocusable(true);
        mInputDeviceEventHandler = new InputDeviceEventHandler(session);
    }

    public abstract View createRenderView(TcrRenderViewType type);

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (mEnableInputDeviceEventHandler) {
            return mInputDeviceEventHandler.handleGenericMotionEvent(event);
        } else {
            return super.dispatchGenericMotionEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (mEnableInputDeviceEventHandler) {
            return mInputDeviceEventHandler.handleKeyEvent(event);
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Returns the handler's static maps. An unlisted type throws a RuntimeException, and a null
     * type throws NullPointerException from the enum switch.
     */
    public Map getKeyCodeMapping(InputDeviceType inputDeviceType) {
        Map mapping;
        switch (inputDeviceType) {
            case MOUSE:
                mapping = InputDeviceEventHandler.MOUSE_MAP;
                break;
            case KEYBOARD:
                mapping = InputDeviceEventHandler.KEYBOARD_MAP;
                break;
            case GAMEPAD:
                mapping = InputDeviceEventHandler.GAMEPAD_MAP;
                break;
            default:
                throw new RuntimeException("getKeyCodeMapping() error inputDeviceType");
        }
        return mapping;
    }

    public void handleMotion(MotionEvent e) {
        if (null == mOnTouchListener) {
            return;
        }

        // A copy is transformed so the caller's event is left untouched. The inverse of this
        // view's own matrix undoes its scale, pivot and translation: at scale 2 with pivot 0, x
        // 200 becomes 100. The copy is recycled after the listener returns.
        MotionEvent ne = MotionEvent.obtain(e);
        Matrix mt = new Matrix();
        getMatrix().invert(mt);
        ne.transform(mt);

        mOnTouchListener.onTouch(this, ne);
        ne.recycle();
    }

    @Override
    public boolean onCapturedPointerEvent(MotionEvent event) {
        // Runs only once and only if a cursor exists; without one, accumulation starts from 0,0.
        if (null != mCursor && isMouseInputFirst) {
            mCursorCoordinateX = mCursor.getX();
            mCursorCoordinateY = mCursor.getY();
            isMouseInputFirst = false;
        }

        if (mEnableInputDeviceEventHandler) {
            // Only move events carry relative deltas to accumulate. With the cursor at 50 and
            // deltas of 5 then 3, the location sent on becomes 58. Other actions are passed
            // through unchanged.
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mCursorCoordinateX = mCursorCoordinateX + event.getX(0);
                mCursorCoordinateY = mCursorCoordinateY + event.getY(0);
                event.setLocation(mCursorCoordinateX, mCursorCoordinateY);
            }
            return mInputDeviceEventHandler.handleMouseInputEvent(event);
        } else {
            return super.onCapturedPointerEvent(event);
        }
    }

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 设置光标图片
     */
    @SuppressWarnings("deprecation")
    public void setCursorImage(Bitmap bitmap, int size) {
        // The first call creates the cursor and adds it after the render view, so it draws on top.
        // Later calls only resize it.
        if (mCursor == null) {
            LogUtils.d(TAG, "add Cursor to GameView[" + size + "]");
            mCursor = new View(getContext());
            mCursor.setLayoutParams(new LayoutParams(size, size));
            addView(mCursor);
        } else {
            LayoutParams lp = (LayoutParams) mCursor.getLayoutParams();
            lp.width = size;
            lp.height = size;
            mCursor.setLayoutParams(lp);
        }
        mCursor.setBackgroundDrawable(new BitmapDrawable(bitmap));
    }

    /**
     * 设置光标位置
     */
    public void setCursorPos(int x, int y) {
        // Clamped into [0, width] and [0, height]: -10 becomes 0, and 2000 on a view 1080 wide
        // becomes 1080. The cursor is placed through its margins, and the call does nothing before
        // setCursorImage has created the cursor.
        x = Math.min(Math.max(0, x), getWidth());
        y = Math.min(Math.max(0, y), getHeight());
        if (null != mCursor) {
            ((LayoutParams) mCursor.getLayoutParams()).leftMargin = x;
            ((LayoutParams) mCursor.getLayoutParams()).topMargin = y;
            mCursor.setLayoutParams(mCursor.getLayoutParams());
        }
    }

    /**
     * 设置光标可见性
     */
    public void setCursorVisibility(boolean isVisibility) {

        if (null != mCursor) {
            mCursor.setVisibility(isVisibility ? VISIBLE : GONE);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The view size is pushed to the ViewPort only when the bounds changed.
        if (changed) {
            LogUtils.v(TAG, "onLayout");
            ViewPort viewPort = ViewPort.getInstance();
            viewPort.setViewSize(getWidth(), getHeight());
        }
    }

    /**
     * 开启渲染帧回调
     */
    public abstract void setEnableFrameCallback(float videoFrameRate);

    /**
     * 设置RenderView是否显示debug信息
     */
    public abstract void setDisplayDebugView(boolean isDisplay);

    /**
     * 是否开启超分
     */
    public abstract void setEnableSuperResolution(boolean enable);

    /**
     * 设置视频方向
     */
    public abstract void setVideoRotation(VideoRotation rotation);

    /**
     * 设置RenderView是否开启处理输入设备的事件
     */
    public void setEnableInputDeviceHandle(boolean enable) {
        mEnableInputDeviceEventHandler = enable;
    }

    /**
     * 设置观察者
     */
    public void setObserver(Observer observer) {
        mObserver = observer;
    }

    /**
     * 设置画面缩放类型
     */
    public abstract void setVideoScaleType(ScaleType scaleType);


    @Override
    public void setOnTouchListener(OnTouchListener l) {
        // The listener is stored for handleMotion as well. A PcTouchListener is also given to the
        // input handler.
        super.setOnTouchListener(l);
        mOnTouchListener = l;
        if (l instanceof PcTouchListener) {
            mInputDeviceEventHandler.setPcTouchListener((PcTouchListener) l);
            ((PcTouchListener) l).setRenderView(TcrRenderView.this);
        } else if (l instanceof MobileTouchListener) {
            ((MobileTouchListener) l).setRenderView(TcrRenderView.this);
        }
    }

    /**
     * 渲染画面类型
     */
    public enum TcrRenderViewType {
        SURFACE,
        TEXTURE
    }

    /**
     * 屏幕画面缩放方式，不同的选项会有不同的黑边
     */
    public enum ScaleType {
        /**
         * 会自适应视图尺寸，但是可能出现黑边
         */
        SCALE_ASPECT_FIT,
        /**
         * 铺满整个视图但多余的部分可能会被剪掉
         */
        SCALE_ASPECT_CROP,
        /**
         * 铺满整个视图但不裁剪视频
         */
        SCALE_ASPECT_FILL,
    }

    /**
     * 输入设备类型
     */
    public enum InputDeviceType {
        MOUSE,
        KEYBOARD,
        GAMEPAD
    }

    /**
     * 视频方向
     */
    public enum VideoRotation {
        ROTATION_0(0),
        ROTATION_90(90),
        ROTATION_180(180),
        ROTATION_270(270);

        /**
         * Rotation in degrees; toString returns just that number, such as "90".
         */
        private final int value;

        VideoRotation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            return Integer.toString(value);
        }
    }

    /**
     * 渲染回调
     */
    public interface Observer {
        /**
         * 当前帧渲染完毕
         *
         * @param bitmap 图片
         */
        void onFrame(Bitmap bitmap);

        /**
         * 第一帧渲染完毕
         */
        void onFirstFrameRendered();
    }
}
