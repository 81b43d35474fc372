/*
 * Turns click-down and click-up callbacks into a press and a release of one mouse button on the
 * session's mouse, the left button by default; setMouseKey changes the button used by later
 * callbacks.
 */
package com.tencent.tcr.sdk.api.view;

import com.tencent.tcr.sdk.api.Mouse;
import com.tencent.tcr.sdk.api.TcrSession;

public class PcClickListener implements PcTouchListener.OnClickListener {
    private static final String TAG = "PcClickListener";
    private final TcrSession mTcrSession;
    private Mouse.KeyType mMouseKeyType = Mouse.KeyType.LEFT;

    public PcClickListener(TcrSession tcrSession) {
        mTcrSession = tcrSession;
    }

    /**
     * If the button changes between down and up, the release goes to the new button.
     */
    private void mouseClick(boolean isDown) {
        mTcrSession.getMouse().onMouseKey(mMouseKeyType, isDown);
    }

    @Override
    public void onClickDown() {
        mouseClick(true);
    }

    @Override
    public void onClickUp() {
        mouseClick(false);
    }

    public void setMouseKey(Mouse.KeyType keyType) {
        mMouseKeyType = keyType;
    }
}
