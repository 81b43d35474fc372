/*
 * Checks that input reaches the cloud over the blank-label data channel: touches through
 * MobileTouchListener, keys from the keyboard and the render view, mouse calls, taps and pinches
 * through PcTouchListener, and gamepad calls. Before each test, a session is connected and its
 * 1280x720 render view is measured and laid out, so ViewPort has the rect that touch points are
 * mapped through. The helpers build single- and multi-pointer MotionEvents and dispatch them to
 * the view. One test swaps in a proxy TcrRemoteSession to inspect packed touch buffers, and
 * another checks double-tap and a cursor image raised off the main thread.
 */
package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tcr.sdk.api.Gamepad;
import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.api.data.CursorImageInfo;
import com.tencent.tcr.sdk.api.data.RemoteDesktopInfo;
import com.tencent.tcr.sdk.api.view.MobileTouchListener;
import com.tencent.tcr.sdk.api.view.PcTouchListener;
import com.tencent.tcr.sdk.api.view.PcZoomHandler;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.TcrRemoteSession;
import com.tencent.tcr.sdk.hide.ViewPort;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class TcrSessionInputTest extends CloudSessionTestBase {
    /**
     * The render view that every test dispatches touches and keys to.
     */
    private TcrRenderView view;

    /** A connected session and its 1280x720 render view, showing the cloud's 1280x720 screen. */
    @Before
    public void renderView() {
        connect();
        view = TcrSdk.getInstance().createTcrRenderView(RuntimeEnvironment.getApplication(), session,
                TcrRenderView.TcrRenderViewType.SURFACE);
        view.setVideoRotation(TcrRenderView.VideoRotation.ROTATION_0);
        view.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1280, 720);
        // Touch mapping needs the ViewPort rect, so no event is sent before it exists.
        await(() -> ViewPort.getInstance().viewRect);
    }

    /**
     * Dispatches a single-pointer event, then recycles it to return it to MotionEvent's pool.
     */
    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Fingers at (x, 360), one per x, with ids from 0. */
    private void fingers(View target, int action, float... xs) {
        fingersFrom(target, action, 0, xs);
    }

    /** Fingers at (x, 360), one per x, with ids from firstId. */
    private void fingersFrom(View target, int action, int firstId, float... xs) {
        // Pointer index i gets id firstId + i and x = xs[i], and every pointer is at y = 360.
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 360;
        }
        long now = SystemClock.uptimeMillis();
        // The remaining arguments are metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags, all 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchesAndKeysReachTheCloud() {
        view.setOnTouchListener(new MobileTouchListener(session));
        touch(view, MotionEvent.ACTION_DOWN, 640, 360);
        // The view and video are both 1280x720, so the centre tap arrives unchanged as (640, 360)
        // with event_type 0 for a press.
        sent("{type:touch,x:640,y:360,event_type:0,finger_id:0,width:1280,height:720}");

        // The key code goes to the cloud unchanged, as 65.
        session.getKeyboard().onKeyboard(0x41, true);
        sent("{type:keyboard,key:65,down:true,side:0}");
        // The left shift key comes through the render view's input handler on a QWERTY device.
        RuntimeEnvironment.setQualifiers("+qwerty");
        // Releasing left shift is expected to arrive as key 16 with side 1.
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        sent("{type:keyboard,key:16,down:false,side:1}");
    }

    @Test
    public void mouseAndGamepadReachTheCloud() {
        Mouse mouse = session.getMouse();
        // Each mouse call sends one message of its own type, checked one by one.
        mouse.onMouseKey(Mouse.KeyType.RIGHT, true);
        sent("{type:mouseright,down:true}");
        mouse.onMouseDeltaMove(3, -2);
        sent("{type:mousedeltamove,x:3,y:-2}");
        mouse.onMouseScroll(1.5f);
        sent("{type:mousescroll,delta:1.5}");

        // With the remote cursor shown, a tap moves the cursor there and clicks.
        session.remoteDesktopInfo = new RemoteDesktopInfo(true, 0, 0, 1280, 720);
        PcTouchListener pc = new PcTouchListener(session);
        view.setOnTouchListener(pc);
        ShadowLooper.idleMainLooper();
        touch(view, MotionEvent.ACTION_DOWN, 320, 180);
        touch(view, MotionEvent.ACTION_UP, 320, 180);
        // (320, 180) is a quarter of the way across and down the 1280x720 video, and it goes out
        // as 2048, 2048.
        sent("{type:mousemove,x:2048,y:2048}");
        // A tap becomes a left press followed by a left release.
        sent("{type:mouseleft,down:true}");
        sent("{type:mouseleft,down:false}");
        // A pinch zooms the view; its fingers press no button, however long they stay down.
        pc.setZoomHandler(new PcZoomHandler(pc));
        fingers(view, MotionEvent.ACTION_DOWN, 540);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 540, 740);
        // The fingers start 200 px apart and spread to 600 px, a pinch outward.
        fingers(view, MotionEvent.ACTION_MOVE, 340, 940);
        // One second passes with both fingers still down.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mouse.onMouseScroll(2f);
        // Messages arrive in order, so once this scroll is seen, everything the pinch could have
        // sent has also arrived.
        sent("{type:mousescroll,delta:2}");
        assertTrue(view.getScaleX() > 1);
        // Only the tap's press and release exist; the pinch added no mouseleft.
        assertEquals(2, cloud.received("").stream().filter(m -> m.contains("mouseleft")).count());

        Gamepad gamepad = session.getGamepad();
        gamepad.connectGamepad();
        sent("{type:gamepadconnect}");
        gamepad.onGamepadKey(4, true);
        // Gamepad key codes pass through unchanged.
        sent("{type:gamepadkey,key:4,down:true}");
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_THUMBL));
        // The thumb-left button pressed on the view is expected to arrive as gamepad key 64.
        sent("{type:gamepadkey,key:64,down:true}");
        gamepad.onGamepadStick(Gamepad.KeyType.LS, 100, -100);
        sent("{type:axisleft,x:100,y:-100}");
        gamepad.onGamepadTrigger(Gamepad.KeyType.RT, 255, true);
        sent("{type:rt,value:255,down:true}");
        // No message was received on the channel labelled hb during this test.
        assertEquals(0, cloud.received("hb").size());
    }

    /** Each finger of a move keeps its own point, also once an earlier finger has lifted. */
    @Test
    public void movesKeepEachFingersPoint() {
        view.setOnTouchListener(new MobileTouchListener(session));
        // A move with ids 1 and 2 gives two touch messages, one per finger, with event_type 1.
        fingersFrom(view, MotionEvent.ACTION_MOVE, 1, 100, 900);
        sent("{type:touch,x:100,event_type:1,finger_id:1}");
        sent("{type:touch,x:900,event_type:1,finger_id:2}");

        // A ready session gets packed buffers: action, count, then x and y as 0..65535.
        List<byte[]> buffers = new ArrayList<>();
        // The proxy implements TcrRemoteSession, records each sendBuffer array, reports isReady as
        // true, and returns null from every other method.
        TcrSession ready = (TcrSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TcrRemoteSession.class}, (proxy, method, args) -> {
                    if (method.getName().equals("sendBuffer")) {
                        buffers.add(((ByteBuffer) args[0]).array());
                    }
                    return method.getName().equals("isReady") ? true : null;
                });
        view.setOnTouchListener(new MobileTouchListener(ready));
        fingers(view, MotionEvent.ACTION_DOWN, 1280);
        // The first byte of a press buffer is 80.
        assertEquals(80, buffers.get(0)[0]);
        // x is read little-endian from bytes 2 and 3. A finger at x = 1280, the right edge,
        // reaches the top value 0xffff.
        assertEquals(0xffff, (buffers.get(0)[2] & 0xff) | (buffers.get(0)[3] & 0xff) << 8);
        // A cancelled gesture leaves no finger behind for the next one's moves.
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 640, 740);
        fingers(view, MotionEvent.ACTION_CANCEL, 640, 740);
        // After the cancel, a new gesture starts with a single finger.
        fingers(view, MotionEvent.ACTION_DOWN, 640);
        fingers(view, MotionEvent.ACTION_MOVE, 650);
        byte[] move = buffers.get(buffers.size() - 1);
        assertEquals(82, move[0]);
        // The move's buffer starts with 82 and a count of 1, so neither cancelled finger is still
        // tracked.
        assertEquals(1, move[1]);
    }

    /**
     * A second tap within the double-tap timeout is a double click at the scaled position, with no
     * single click; a cursor image that comes after release changes nothing.
     */
    @Test
    public void doubleTapAndLateCursorImage() throws Exception {
        session.remoteDesktopInfo = new RemoteDesktopInfo(true, 0, 0, 1280, 720);
        PcTouchListener pc = new PcTouchListener(session);
        int[] doubleClicks = new int[1];
        // Counts the double-clicks the listener reports.
        pc.setDoubleClickListener(() -> doubleClicks[0]++);
        view.setOnTouchListener(pc);
        ShadowLooper.idleMainLooper();
        touch(view, MotionEvent.ACTION_DOWN, 320, 180);
        touch(view, MotionEvent.ACTION_UP, 320, 180);
        // The second tap comes 150 ms later, within the double-tap timeout.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        touch(view, MotionEvent.ACTION_DOWN, 320, 180);
        touch(view, MotionEvent.ACTION_UP, 320, 180);
        // One second is enough for any delayed single click to be sent before the checks.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, doubleClicks[0]);
        sent("{type:mousemove,x:2048,y:2048}");
        // Neither a left click nor the unscaled x of 320 was sent.
        assertTrue(cloud.received("").stream().noneMatch(m -> m.contains("mouseleft") || m.contains("\"x\":320")));

        // The cursor-image event is raised from another thread, and join makes sure it has been
        // raised before release.
        Thread dataChannel = new Thread(() -> session.notifyObservers(TcrSession.Event.CURSOR_IMAGE_INFO,
                new CursorImageInfo(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), 0, 0)));
        dataChannel.start();
        dataChannel.join();
        pc.release();
        // Runs whatever the event posted to the main looper after the listener is released; the
        // test passes if nothing throws.
        ShadowLooper.idleMainLooper();
    }
}
