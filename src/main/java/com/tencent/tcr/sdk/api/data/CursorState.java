/*
 * Holds the cursor's visibility state as a raw integer.
 */
package com.tencent.tcr.sdk.api.data;

/**
 * 云端光标状态, 是否被触控事件隐藏
 */
public class CursorState {
    public final int state;

    public CursorState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "CursorState{state=" + state + '}';
    }
}
