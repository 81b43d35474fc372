package com.tencent.tcr.sdk.plugin.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.tcr.sdk.api.Gamepad;
import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.api.TcrSdk;
import com.tencent.tcr.sdk.api.data.RemoteDesktopInfo;
import com.tencent.tcr.sdk.api.view.MobileTouchListener;
import com.tencent.tcr.sdk.api.view.PcTouchListener;
import com.tencent.tcr.sdk.api.view.PcZoomHandler;
import com.tencent.tcr.sdk.api.view.TcrRenderView;
import com.tencent.tcr.sdk.hide.ViewPort;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

public class TcrSessionInputTest extends CloudSessionTestBase {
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
        await(() -> ViewPort.getInstance().viewRect);
    }

    private void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Fingers at (x, 360), one per x. */
    private void fingers(View target, int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 360;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void touchesAndKeysReachTheCloud() {
        view.setOnTouchListener(new MobileTouchListener(session));
        touch(view, MotionEvent.ACTION_DOWN, 640, 360);
        sent("{type:touch,x:640,y:360,event_type:0,finger_id:0,width:1280,height:720}");

        session.getKeyboard().onKeyboard(0x41, true);
        sent("{type:keyboard,key:65,down:true,side:0}");
        // The left shift key comes through the render view's input handler on a QWERTY device.
        RuntimeEnvironment.setQualifiers("+qwerty");
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_SHIFT_LEFT));
        sent("{type:keyboard,key:16,down:false,side:1}");
    }

    @Test
    public void mouseAndGamepadReachTheCloud() {
        Mouse mouse = session.getMouse();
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
        sent("{type:mousemove,x:2048,y:2048}");
        sent("{type:mouseleft,down:true}");
        sent("{type:mouseleft,down:false}");
        // A pinch zooms the view; its fingers press no button, however long they stay down.
        pc.setZoomHandler(new PcZoomHandler(pc));
        fingers(view, MotionEvent.ACTION_DOWN, 540);
        fingers(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 540, 740);
        fingers(view, MotionEvent.ACTION_MOVE, 340, 940);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        mouse.onMouseScroll(2f);
        sent("{type:mousescroll,delta:2}");
        assertTrue(view.getScaleX() > 1);
        assertEquals(2, cloud.received("").stream().filter(m -> m.contains("mouseleft")).count());

        Gamepad gamepad = session.getGamepad();
        gamepad.connectGamepad();
        sent("{type:gamepadconnect}");
        gamepad.onGamepadKey(4, true);
        sent("{type:gamepadkey,key:4,down:true}");
        gamepad.onGamepadStick(Gamepad.KeyType.LS, 100, -100);
        sent("{type:axisleft,x:100,y:-100}");
        gamepad.onGamepadTrigger(Gamepad.KeyType.RT, 255, true);
        sent("{type:rt,value:255,down:true}");
        assertEquals(0, cloud.received("hb").size());
    }
}
