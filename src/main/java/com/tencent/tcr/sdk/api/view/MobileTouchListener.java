/*
 * Forwards Android touch events from a render view to a remote session, picking one of two
 * encodings per event. When the session reports ready, onTouchTcrJ tracks the active pointer ids
 * and packs down, up and move points into a binary buffer sent with sendBuffer, with coordinates
 * scaled to 0..65535. Otherwise onTouchTcrO sends each pointer on its own through the session's
 * touch screen, rotated to match the video. Both paths shift view coordinates by half the size
 * difference between the viewport rectangle and the render view. Both drop the event when
 * setRenderView has not been called or the viewport size is zero.
 */
package com.tencent.tcr.sdk.api.view;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.hide.TcrRemoteSession;
import com.tencent.tcr.sdk.hide.ViewPort;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 移动端手机触屏监听器
 */
public class MobileTouchListener implements View.OnTouchListener {
    private static final String TAG = "MobileTouchListener";
    private final TcrRemoteSession mTcrSession;
    private boolean mIsTouching;
    private TcrRenderView mRenderView;
    /**
     * Pointer ids currently down, in the order they went down; the move branch of onTouchTcrJ
     * reports exactly these ids.
     */
    private final ArrayList<Integer> touchIds = new ArrayList<>();

    /**
     * Sends one pointer through the session's touch screen together with the remote size, after
     * the point is offset, clamped and rotated; used by onTouchTcrO and sendMove.
     */
    private void send(int action, int id, float x, float y, long eventTime) {
        if (mRenderView == null) {
            LogUtils.w(TAG, "send() renderView=null");
            return;
        }
        // 边缘偏移尺寸，当前未使用
        int FENCE_SIZE = ViewPort.DEFAULT_SIZE;

        // 视频区域尺寸
        ViewPort viewPort = ViewPort.ViewPortHolder.INSTANCE;
        Rect viewRect = viewPort.viewRect;
        // The rectangle's right and bottom edges are taken as the remote width and height.
        int remoteWidth = viewRect == null ? 0 : viewRect.right;
        int remoteHeight = viewRect == null ? 0 : viewRect.bottom;
        if (remoteWidth == 0 || remoteHeight == 0) {
            LogUtils.e(TAG, String.format(Locale.ENGLISH, "Cannot calculate remote coordinate! local[%d,%d]",
                    remoteWidth, remoteHeight));
            return;
        }
        int width = mRenderView.getWidth();
        int height = mRenderView.getHeight();

        // 计算x,y边界宽度
        int offsetX = (remoteWidth - width) / 2;
        int offsetY = (remoteHeight - height) / 2;

        // 防止Move move超出边界
        x = Math.max(0, x + offsetX);
        x = Math.min(x, remoteWidth);

        y = Math.max(0, y + offsetY);
        y = Math.min(y, remoteHeight);

        TcrRenderView.VideoRotation rotation = viewPort.videoRotation;
        // A null rotation makes this switch throw NullPointerException, which onTouch catches and
        // logs.
        switch (rotation) {
            case ROTATION_0:
                break;
            case ROTATION_180: {
                // Mirrors both axes: (520, 300) in 1920x1080 becomes (1400, 780).
                x = remoteWidth - x;
                y = remoteHeight - y;
                break;
            }
            case ROTATION_90: {
                // 记得remote宽高转换
                float tmpX = y;
                // New x is the old y and new y is width minus old x: (520, 300) in 1920x1080
                // becomes (300, 1400).
                y = remoteWidth - x;
                x = tmpX;
                // Three XORs swap width and height, so the rotated point is reported against a
                // 1080x1920 area.
                remoteWidth = remoteWidth ^ remoteHeight;
                remoteHeight = remoteWidth ^ remoteHeight;
                remoteWidth = remoteWidth ^ remoteHeight;
                break;
            }
            case ROTATION_270: {
                // 记得remote宽高转换
                float tmpX = remoteHeight - y;
                y = x;
                x = tmpX;
                remoteWidth = remoteWidth ^ remoteHeight;
                remoteHeight = remoteWidth ^ remoteHeight;
                remoteWidth = remoteWidth ^ remoteHeight;
                break;
            }
            default:
                throw new IllegalStateException("rotation is illegal:" + rotation);
        }

        mTcrSession.getTouchScreen().touch(x, y, action, id, remoteWidth, remoteHeight, eventTime);

        LogUtils.v(TAG, "type:" + action + " x:" + x + ",y:" + y + " offset["
                + offsetX + "," + offsetY
                + "],local[" + remoteWidth + "," + remoteHeight
                + "],parent[" + width + "," + height + "] rotation:" + rotation
        );
    }

    /**
     * 使用此set发送touch up|down|move
     *
     * @param action   动作
     * @param pointNum 触控点数量
     * @param x        x坐标
     * @param y        y坐标
     * @param id       电脑端多指触控(指示是第几个坐标点)
     * @param p        压力
     */
    private void send(int action, int pointNum, ArrayList<Integer> x, ArrayList<Integer> y, ArrayList<Integer> id, int p) {
        // Converts the x and y lists in place before packing; x, y and id must each hold at least
        // pointNum entries.
        if (mRenderView == null) {
            LogUtils.w(TAG, "send() renderView=null");
            return;
        }
        // 计算坐标
        for (int i = 0; i < x.size(); i++) {
            // 边缘偏移尺寸，当前未使用
            int FENCE_SIZE = ViewPort.DEFAULT_SIZE;

            // 视频区域尺寸
            Rect viewRect = ViewPort.ViewPortHolder.INSTANCE.viewRect;
            int remoteWidth = viewRect == null ? 0 : viewRect.right;
            int remoteHeight = viewRect == null ? 0 : viewRect.bottom;
            // Returning here sends nothing, though points already handled in this loop have been
            // converted in place.
            if (remoteWidth == 0 || remoteHeight == 0) {
                LogUtils.e(TAG, String.format(Locale.ENGLISH, "Cannot calculate remote coordinate! local[%d,%d]",
                        remoteWidth, remoteHeight));
                return;
            }
            int width = mRenderView.getWidth();
            int height = mRenderView.getHeight();

            // 计算x,y边界宽度
            int offsetX = (remoteWidth - width) / 2;
            int offsetY = (remoteHeight - height) / 2;
            int x1 = x.get(i);
            int y1 = y.get(i);

            // 防止Move move超出边界
            x1 = Math.max(0, x1 + offsetX);
            x1 = Math.min(x1, remoteWidth);
            y1 = Math.max(0, y1 + offsetY);
            y1 = Math.min(y1, remoteHeight);

            // 坐标归一化后映射到0-65536线性坐标
            double offsetVal = 0.5;
            // Scales to 0..65536; the far edge's 65536 is kept at 65535 to fit the two bytes
            // written below.
            double x_linear_normalized = x1 / (float) remoteWidth - offsetVal + offsetVal;
            // Example: y1=540 with height 1080 gives 0.5, so 32768 is stored; y1=1080 gives 65536,
            // clamped to 65535.
            float y_linear_normalized = y1 / (float) remoteHeight;
            x.set(i, Math.min(65535, (int) (65536 * x_linear_normalized)));
            y.set(i, Math.min(65535, (int) (65536 * y_linear_normalized)));

        }

        // Layout is one action byte, one point-count byte, then 14 bytes per point (x 2, y 2, id
        // 1, pressure 1, timestamp 8), so two points give 30 bytes.
        byte[] buf = new byte[1 + 1 + 14 * pointNum];
        buf[0] = (byte) (action & 0xff);
        // Only the low 8 bits of the count are stored.
        buf[1] = (byte) (pointNum);
        int index = 2;
        for (int i = 0; i < pointNum; i++) {
            // x、y 各2字节（小端）
            buf[index++] = (byte) ((x.get(i)) & 0xff);
            buf[index++] = (byte) ((x.get(i)) >> 8 & 0xff);
            buf[index++] = (byte) ((y.get(i)) & 0xff);
            buf[index++] = (byte) ((y.get(i)) >> 8 & 0xff);
            // id 用于电脑多指触屏
            buf[index++] = (byte) ((id.get(i)) & 0xff);
            // p 压力
            buf[index++] = (byte) ((p) & 0xff);
            // The timestamp is the wall clock at packing time, not the MotionEvent time, and is
            // read again for each point.
            long timeStamp = System.currentTimeMillis();
            for (int j = 0; j < 8; j++) {
                // 毫秒时间戳，8字节小端
                buf[index++] = (byte) (timeStamp >> j * 8 & 0xff);
            }
        }

        mTcrSession.sendBuffer(ByteBuffer.wrap(buf));
    }

    public MobileTouchListener(TcrSession tcrSession) {
        // A session that is not a TcrRemoteSession throws ClassCastException here.
        mTcrSession = (TcrRemoteSession) tcrSession;
    }

    /**
     * Down and up report only the pointer that changed, and move reports every id in touchIds; the
     * method returns true even when nothing is sent.
     */
    private boolean onTouchTcrJ(MotionEvent event) {
        final int index = event.getActionIndex();
        final int action = event.getActionMasked();
        boolean ret = true;

        int actionTcrType;
        byte pNum = 1;
        ArrayList<Integer> xArray = new ArrayList<>();
        ArrayList<Integer> yArray = new ArrayList<>();
        ArrayList<Integer> idArray = new ArrayList<>();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // 触屏down 0x50=80
                // touch down event, a new gesture drops ids left by a cancelled one
                if (action == MotionEvent.ACTION_DOWN) {
                    touchIds.clear();
                }
                xArray.add((int) event.getX(index));
                yArray.add((int) event.getY(index));
                idArray.add(event.getPointerId(index));
                touchIds.add(event.getPointerId(index));
                actionTcrType = 80;
                pNum = (byte) xArray.size();
                // getPressure() without an index reads pointer index 0, not the pointer at index;
                // the 0..1 value is scaled by 255 and cast to a byte.
                byte pressure = (byte) (event.getPressure() * 255);
                send(actionTcrType, pNum, xArray, yArray, idArray, pressure);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // 触屏up 0x51=81
                // touch up event,
                xArray.add((int) event.getX(index));
                yArray.add((int) event.getY(index));
                idArray.add(event.getPointerId(index));
                // The id is boxed so remove(Object) drops that value instead of the element at
                // that position.
                Integer id = event.getPointerId(index);
                touchIds.remove(id);
                actionTcrType = 81;
                pNum = (byte) xArray.size();
                pressure = (byte) (event.getPressure() * 255);
                send(actionTcrType, pNum, xArray, yArray, idArray, pressure);
                break;
            case MotionEvent.ACTION_MOVE:
                // 多点触屏0x52=82
                // touch move event,
                for (int i = 0; i < touchIds.size(); i++) {
                    // If any tracked id is missing from this event, the whole move is dropped and
                    // nothing is sent.
                    int pointerIndex = event.findPointerIndex(touchIds.get(i));
                    if (pointerIndex == -1) {
                        // pointer is not found
                        return true;
                    }
                    xArray.add((int) event.getX(pointerIndex));
                    yArray.add((int) event.getY(pointerIndex));
                    idArray.add(touchIds.get(i));
                }
                actionTcrType = 82;
                pressure = (byte) (event.getPressure() * 255);
                send(actionTcrType, (byte) xArray.size(), xArray, yArray, idArray, pressure);
                break;
            default:
                break;
        }

        return ret;
    }

    /**
     * Fallback path used when the session is not ready: down sends code 0, up and pointer-up send
     * code 2, and moves go through sendMove with code 1.
     */
    private boolean onTouchTcrO(MotionEvent event) {
        final int index = event.getActionIndex();
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                send(0, event.getPointerId(index),
                        event.getX(index), event.getY(index), event.getEventTime());
                return true;
            case MotionEvent.ACTION_UP:
                send(2, event.getPointerId(index),
                        event.getX(index), event.getY(index), event.getEventTime());
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                send(2, event.getPointerId(index),
                        event.getX(index), event.getY(index), event.getEventTime());
                return true;
            case MotionEvent.ACTION_MOVE:
                sendMove(event);
                return true;
            default:
                break;
        }
        LogUtils.d(TAG, "do not handle on touch event:" + event);
        return true;
    }

    /**
     * Sends every pointer in the event as its own move, identified by pointer id rather than by
     * index.
     */
    private void sendMove(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            int pointerCount = event.getPointerCount();
            MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
            for (int i = 0; i < pointerCount; i++) {
                // 获取第i个pointer的属性
                event.getPointerProperties(i, pointerProperties);
                // 第i个pointer的坐标
                float x = event.getX(i);
                float y = event.getY(i);
                send(1, pointerProperties.id, x, y,
                        event.getEventTime());
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        try {
            // The encoding is chosen per event from isReady(); any RuntimeException along either
            // path is logged and the event is reported as not handled.
            return mTcrSession.isReady() ? onTouchTcrJ(event) : onTouchTcrO(event);
        } catch (RuntimeException e) {
            LogUtils.d(TAG, "trySendTouchEvent() failed:" + e.getMessage());
            return false;
        }
    }

    /**
     * Until this is set, both send methods log a warning and drop every event.
     */
    public void setRenderView(TcrRenderView renderView) {
        mRenderView = renderView;
    }

}
