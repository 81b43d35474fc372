/*
 * Turns Android key and motion events into calls on the session's gamepad, keyboard and mouse
 * objects. Key events go to the gamepad when the key code is a gamepad button, otherwise to the
 * keyboard when the device is configured with a QWERTY keyboard; generic motion events go to
 * gamepad handling or mouse handling by the reporting device's sources. Android codes are
 * translated through the three static lookup tables before being sent. The instance remembers the
 * last D-pad, stick, trigger and mouse-button values, so only changes are forwarded and a button
 * release can be matched to its press. Pointer movement is passed to a PcTouchListener, which must
 * be set before moves can be handled.
 */
package com.tencent.tcr.sdk.api.view;

import android.content.res.Configuration;
import android.util.Pair;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.component.utils.LogUtils;
import com.tencent.tcr.sdk.api.Gamepad;
import com.tencent.tcr.sdk.api.Keyboard;
import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.api.TcrSession;
import com.tencent.tcr.sdk.hide.HostEnvironment;

import java.util.HashMap;

class InputDeviceEventHandler {
    private static final String TAG = "InputDeviceEventHandler";

    /**
     * Keyed by MotionEvent button-state values, not by key codes; a state with more than one bit
     * set has no entry.
     */
    public static final HashMap<Integer, Mouse.KeyType> MOUSE_MAP = new HashMap<>();
    public static final HashMap<Integer, Integer> KEYBOARD_MAP = new HashMap<>();
    public static final HashMap<Integer, Integer> GAMEPAD_MAP = new HashMap<>();
    /**
     * Button state captured on the last handled press; mouseClickUp reads it because a release
     * event no longer carries the released button.
     */
    private int mMouseButtonState;
    /**
     * Last-seen D-pad, stick and trigger values; each starts at 0, which judgeDirection treats as
     * released, and each is overwritten after comparison so only changes produce calls.
     */
    private float mDpadX;
    private float mDpadY;
    private float mAxisLX;
    private float mAxisLY;
    private float mAxisRX;
    private float mAxisRY;
    private float mLTrigger;
    private float mRTrigger;
    /**
     * Receives mouse move and hover events; while it is null those events are reported as
     * unhandled.
     */
    private PcTouchListener mPcTouchListener;

    static {
        MOUSE_MAP.put(MotionEvent.BUTTON_PRIMARY, Mouse.KeyType.LEFT);
        MOUSE_MAP.put(MotionEvent.BUTTON_SECONDARY, Mouse.KeyType.RIGHT);
        MOUSE_MAP.put(MotionEvent.BUTTON_TERTIARY, Mouse.KeyType.MIDDLE);
        MOUSE_MAP.put(MotionEvent.BUTTON_FORWARD, Mouse.KeyType.FORWARD);
        MOUSE_MAP.put(MotionEvent.BUTTON_BACK, Mouse.KeyType.BACKWARD);

        // Each value here is a distinct single bit; gamepad key codes without an entry, for
        // example the L2 and R2 buttons, are rejected in sendGamePadKey.
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_SELECT, 0x20);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_START, 0x10);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_A, 0x1000);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_B, 0x2000);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_X, 0x4000);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_Y, 0x8000);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_L1, 0x100);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_R1, 0x200);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 0x40);
        GAMEPAD_MAP.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 0x80);

        KEYBOARD_MAP.put(KeyEvent.KEYCODE_0, 0x30);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_1, 0x31);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_2, 0x32);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_3, 0x33);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_4, 0x34);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_5, 0x35);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_6, 0x36);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_7, 0x37);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_8, 0x38);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_9, 0x39);

        KEYBOARD_MAP.put(KeyEvent.KEYCODE_A, 0x41);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_B, 0x42);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_C, 0x43);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_D, 0x44);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_E, 0x45);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F, 0x46);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_G, 0x47);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_H, 0x48);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_J, 0x4A);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_I, 0x49);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_K, 0x4B);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_L, 0x4C);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_M, 0x4D);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_N, 0x4E);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_O, 0x4F);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_P, 0x50);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_Q, 0x51);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_R, 0x52);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_S, 0x53);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_T, 0x54);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_U, 0x55);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_V, 0x56);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_W, 0x57);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_X, 0x58);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_Y, 0x59);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_Z, 0x5A);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_EQUALS, 0xBB);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_COMMA, 0xBC);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_MINUS, 0xBD);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_PERIOD, 0xBE);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_SLASH, 0xBF);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_GRAVE, 0xC0);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_LEFT_BRACKET, 0xDB);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_RIGHT_BRACKET, 0xDD);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_BACKSLASH, 0xDC);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_APOSTROPHE, 0xDE);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F1, 0x70);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F2, 0x71);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F3, 0x72);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F4, 0x73);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F5, 0x74);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F6, 0x75);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F7, 0x76);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F8, 0x77);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F9, 0x78);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F10, 0x79);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F11, 0x7A);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_F12, 0x7B);

        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_0, 0x60);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_2, 0x62);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_1, 0x61);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_3, 0x63);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_4, 0x64);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_5, 0x65);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_6, 0x66);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_7, 0x67);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_8, 0x68);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_9, 0x69);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_DOT, 0x6E);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_ADD, 0x6B);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_DIVIDE, 0x6F);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_MULTIPLY, 0x6A);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_ENTER, 0x6C);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUMPAD_SUBTRACT, 0x6D);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_NUM_LOCK, 0x90);

        KEYBOARD_MAP.put(KeyEvent.KEYCODE_DEL, 0x08);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_FORWARD_DEL, 0x2E);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_TAB, 0x09);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_CAPS_LOCK, 0x14);
        // Left and right modifier keys share one value, so sendKeyboardKey passes the side as a
        // separate flag for these keys.
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_SHIFT_LEFT, 0x10);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_SHIFT_RIGHT, 0x10);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_ENTER, 0x0D);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_INSERT, 0x2D);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_PAGE_DOWN, 0x22);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_PAGE_UP, 0x21);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_MOVE_END, 0x23);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_MOVE_HOME, 0x24);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_ESCAPE, 0x1B);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_SPACE, 0x20);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_DPAD_LEFT, 0x25);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_DPAD_RIGHT, 0x27);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_DPAD_UP, 0x26);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_DPAD_DOWN, 0x28);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_ALT_LEFT, 0x12);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_ALT_RIGHT, 0x12);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_CTRL_LEFT, 0x11);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_CTRL_RIGHT, 0x11);
        KEYBOARD_MAP.put(KeyEvent.KEYCODE_SEMICOLON, 0xBA);
    }

    private final TcrSession mSession;

    /**
     * The session may be null; each public handler checks it and then returns false instead of
     * forwarding anything.
     */
    public InputDeviceEventHandler(TcrSession session) {
        mSession = session;
    }


    /**
     * Returns true only when the event was forwarded; false means it was dropped, unmapped, or no
     * target device object was available.
     */
    public boolean handleKeyEvent(KeyEvent event) {
        int source = event.getSource();
        // the back key coming from a mouse is not forwarded
        if (source == InputDevice.SOURCE_MOUSE
                || source == InputDevice.SOURCE_MOUSE_RELATIVE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return false;
            }
        }
        if (mSession == null) {
            LogUtils.e(TAG, "handleKeyEvent() session=null");
            return false;
        }
        // The gamepad test runs first, so gamepad buttons are sent to the gamepad even when a
        // QWERTY keyboard is configured; D-pad key codes do not pass this test and reach the
        // keyboard table as arrow keys.
        if (KeyEvent.isGamepadButton(event.getKeyCode())) {
            return sendGamePadKey(event);
        } else if (HostEnvironment.appContext.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY) {
            return sendKeyboardKey(event);
        } else {
            LogUtils.w(TAG, "dispatchKeyEvent()->" + event + "\n" + event.getRepeatCount());
            return false;
        }
    }

    /**
     * Events without a device are ignored; a device reporting both gamepad or joystick and mouse
     * sources takes the gamepad path because it is tested first.
     */
    public boolean handleGenericMotionEvent(MotionEvent ev) {
        InputDevice device = ev.getDevice();
        if (device == null) {
            return false;
        }
        if (mSession == null) {
            LogUtils.e(TAG, "handleGenericMotionEvent() mSession=null");
            return false;
        }
        boolean eventHandled = false;
        // Source constants include class bits shared with other sources, so the whole mask must
        // match; a bare non-zero test of SOURCE_GAMEPAD would also match a keyboard, since both
        // carry the button class bit.
        if ((device.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK) {
            eventHandled = handleGamePadInputEvent(ev);
        } else if ((device.getSources() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            eventHandled = handleMouseInputEvent(ev);
        } else {
            LogUtils.w(TAG, "handleGenericMotionEvent() failed，event is not from mouse or gamepad");
        }
        return eventHandled;
    }

    /**
     * Compares every axis in the event with the stored value and sends only what changed, so a
     * repeated identical event sends nothing but still returns true.
     */
    private boolean handleGamePadInputEvent(MotionEvent event) {
        Gamepad gamepad = mSession.getGamepad();
        if (gamepad == null) {
            LogUtils.w(TAG, "handleGamePadInputEvent() gamePad=null");
            return false;
        }
        // Each hat axis becomes one key call: X maps to 4 for negative and 8 for positive, Y to 1
        // and 2; an unchanged axis yields direction 3 and no call.
        float dpad_hat_x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        float dpad_hat_y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        Pair<Integer, Boolean> direction = judgeDirection(mDpadX, dpad_hat_x);
        if (direction.first == 1) {
            gamepad.onGamepadKey(4, direction.second);
        } else if (direction.first == 2) {
            gamepad.onGamepadKey(8, direction.second);
        }
        // Stored only after comparing, so the next event is judged against this one.
        mDpadX = dpad_hat_x;

        direction = judgeDirection(mDpadY, dpad_hat_y);
        if (direction.first == 1) {
            gamepad.onGamepadKey(1, direction.second);
        } else if (direction.first == 2) {
            gamepad.onGamepadKey(2, direction.second);
        }
        mDpadY = dpad_hat_y;

        float axisLX = event.getAxisValue(MotionEvent.AXIS_X);
        float axisLY = event.getAxisValue(MotionEvent.AXIS_Y);
        if (mAxisLX != axisLX || mAxisLY != axisLY) {
            // Axis values are scaled to signed integers and Y is negated, so a full push up (Y =
            // -1.0) is sent as 32767 and X = -0.5 becomes -16383 after truncation toward zero.
            int x = (int) (axisLX * 32767.0F);
            int y = (int) (axisLY * 32767.0F * -1);
            gamepad.onGamepadStick(Gamepad.KeyType.LS, x, y);
            mAxisLX = axisLX;
            mAxisLY = axisLY;
        }

        float axisRX = event.getAxisValue(MotionEvent.AXIS_Z);
        float axisRY = event.getAxisValue(MotionEvent.AXIS_RZ);
        if (mAxisRX != axisRX || mAxisRY != axisRY) {
            int x = (int) (axisRX * 32767.0F);
            int y = (int) (axisRY * 32767.0F * -1);
            gamepad.onGamepadStick(Gamepad.KeyType.RS, x, y);
            mAxisRX = axisRX;
            mAxisRY = axisRY;
        }

        // Triggers use the brake and gas axes and are scaled to 0..255, so a half-pulled trigger
        // at 0.5 is sent as 127.
        float LTrigger = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        float RTrigger = event.getAxisValue(MotionEvent.AXIS_GAS);
        if (mLTrigger != LTrigger) {
            int value = (int) (LTrigger * 255.0F);
            gamepad.onGamepadTrigger(Gamepad.KeyType.LT, value, true);
            mLTrigger = LTrigger;
        }
        if (mRTrigger != RTrigger) {
            int value = (int) (RTrigger * 255.0F);
            gamepad.onGamepadTrigger(Gamepad.KeyType.RT, value, true);
            mRTrigger = RTrigger;
        }
        return true;
    }

    // Returns the direction (1 = negative, 2 = positive, 3 = unchanged) and whether the key is pressed.
    private Pair<Integer, Boolean> judgeDirection(float oldAxisValue, float newAxisValue) {
        // The sign of old plus new picks the side: 0 to 1 gives (2, pressed) and 1 to 0 gives (2,
        // released), since whichever value is non-zero decides; a press is reported only when the
        // old value was 0.
        int direction;
        boolean pressed;
        if (oldAxisValue != newAxisValue) {
            if ((oldAxisValue + newAxisValue) > 0) {
                direction = 2;
            } else {
                direction = 1;
            }
            if (oldAxisValue == 0) {
                pressed = true;
            } else {
                pressed = false;
            }
            return new Pair<>(direction, pressed);
        } else {
            direction = 3;
            pressed = false;
        }
        return new Pair<>(direction, pressed);
    }

    /**
     * Presses and releases go to the session mouse, moves to the listener, and vertical scroll to
     * the mouse; any other action returns false.
     */
    public boolean handleMouseInputEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_BUTTON_PRESS: {
                return mouseClickDown(event);
            }
            case MotionEvent.ACTION_BUTTON_RELEASE: {
                return mouseClickUp();
            }
            // Both hover and drag moves share one path so pointer motion is forwarded whether or
            // not a button is held.
            case MotionEvent.ACTION_HOVER_MOVE:
            case MotionEvent.ACTION_MOVE: {
                if (mPcTouchListener == null) {
                    LogUtils.e(TAG, "handleGenericMotionEvent() mouse move failed" +
                            ",mPcTouchListener=null");
                    return false;
                }
                mPcTouchListener.processMoveEvent(event);
                return true;
            }
            case MotionEvent.ACTION_SCROLL: {
                Mouse mouse = mSession.getMouse();
                if (mouse == null) {
                    LogUtils.w(TAG, "handleMouseInputEvent() mouse=null");
                    return false;
                }
                // The scroll sign is flipped before sending, so AXIS_VSCROLL of 1.0 is sent as
                // -1.0.
                float value = event.getAxisValue(MotionEvent.AXIS_VSCROLL) * -1;
                mouse.onMouseScroll(value);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends a button press only when the whole button state maps to one button.
     */
    private boolean mouseClickDown(MotionEvent e) {
        Mouse mouse = mSession.getMouse();
        if (mouse == null) {
            LogUtils.w(TAG, "mouseClickDown() mouse=null");
            return false;
        }
        // The full bitmask is used as the key, so pressing the secondary button while the primary
        // is held gives a state of 3, which has no entry and is not sent.
        Mouse.KeyType keyType = MOUSE_MAP.get(e.getButtonState());
        if (keyType == null) {
            LogUtils.w(TAG, "do not handle mouse click down for button state:" + e.getButtonState());
            return false;
        }
        LogUtils.d(TAG, "mouse click down:" + e.getButtonState());
        mouse.onMouseKey(keyType, true);
        // Saved only after a successful send, so a later release matches the last forwarded press.
        mMouseButtonState = e.getButtonState();
        return true;
    }

    /**
     * Releases the button saved by the last handled press; a release with no earlier handled press
     * has state 0, finds no entry and returns false.
     */
    private boolean mouseClickUp() {
        Mouse mouse = mSession.getMouse();
        if (mouse == null) {
            LogUtils.w(TAG, "mouseClickUp() mouse=null");
            return false;
        }
        Mouse.KeyType keyType = MOUSE_MAP.get(mMouseButtonState);
        if (keyType == null) {
            LogUtils.w(TAG, "do not handle mouse click up for state:" + mMouseButtonState);
            return false;
        }
        LogUtils.d(TAG, "mouse click down:" + mMouseButtonState);
        mouse.onMouseKey(keyType, false);
        return true;
    }


    /**
     * Checks the lookup table before the gamepad object, so unmapped buttons are rejected even
     * when no gamepad exists.
     */
    private boolean sendGamePadKey(KeyEvent event) {
        Integer gamePadKeyCode = GAMEPAD_MAP.get(event.getKeyCode());
        if (gamePadKeyCode == null) {
            LogUtils.w(TAG, "sendGamePadKey() gamePadKeyCode=null,keycode=" + event.getKeyCode());
            return false;
        }
        Gamepad gamePad = mSession.getGamepad();
        if (gamePad == null) {
            LogUtils.w(TAG, "sendGamePadKey() gamePad=null");
            return false;
        }
        // ACTION_DOWN is sent as pressed and every other action, including ACTION_UP, as released;
        // auto-repeated downs are each sent as presses again.
        gamePad.onGamepadKey(gamePadKeyCode, event.getAction() == KeyEvent.ACTION_DOWN);
        return true;
    }

    /**
     * Maps the key code, then sends it with a pressed flag from ACTION_DOWN; modifier keys also
     * carry a side flag.
     */
    private boolean sendKeyboardKey(KeyEvent event) {
        Integer keyboardKeyCode = KEYBOARD_MAP.get(event.getKeyCode());
        if (keyboardKeyCode == null) {
            LogUtils.w(TAG, "sendKeyboardKey() keyboardKeyCode=null,keycode=" + event.getKeyCode());
            return false;
        }
        Keyboard keyboard = mSession.getKeyboard();
        if (keyboard == null) {
            LogUtils.w(TAG, "sendKeyboardKey() keyboard=null");
            return false;
        }
        // Left modifiers pass true and right modifiers pass false as the third argument, which is
        // what tells the shared codes apart; all other keys use the two-argument call.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ALT_LEFT:
            case KeyEvent.KEYCODE_CTRL_LEFT:
            case KeyEvent.KEYCODE_SHIFT_LEFT:
                keyboard.onKeyboard(keyboardKeyCode, event.getAction() == KeyEvent.ACTION_DOWN, true);
                break;
            case KeyEvent.KEYCODE_ALT_RIGHT:
            case KeyEvent.KEYCODE_CTRL_RIGHT:
            case KeyEvent.KEYCODE_SHIFT_RIGHT:
                keyboard.onKeyboard(keyboardKeyCode, event.getAction() == KeyEvent.ACTION_DOWN, false);
                break;
            default:
                keyboard.onKeyboard(keyboardKeyCode, event.getAction() == KeyEvent.ACTION_DOWN);
                break;
        }
        return true;
    }

    /**
     * Looks the key code up in MOUSE_MAP and reports the mapped button as pressed on ACTION_DOWN
     * and released otherwise; returns false when there is no entry or no mouse.
     */
    private boolean sendMouseKey(KeyEvent event) {
        Mouse.KeyType keyType = MOUSE_MAP.get(event.getKeyCode());
        if (keyType == null) {
            LogUtils.w(TAG, "sendMouseKey() mouseKeyCode=null,keycode=" + event.getKeyCode());
            return false;
        }
        Mouse mouse = mSession.getMouse();
        if (mouse == null) {
            LogUtils.w(TAG, "sendMouseKey() mouse=null");
            return false;
        }
        mouse.onMouseKey(keyType, event.getAction() == KeyEvent.ACTION_DOWN);
        return true;
    }

    /**
     * Replaces any earlier listener; passing null makes later move events return false.
     */
    public void setPcTouchListener(PcTouchListener pcTouchListener) {
        this.mPcTouchListener = pcTouchListener;
    }
}
