/*
 * Holds a snapshot of the remote desktop: whether the cursor is visible, plus window offsets and
 * screen size that are kept only as deprecated fields. The constructor fills every field from its
 * arguments, and toString prints them all.
 */
package com.tencent.tcr.sdk.api.data;

/**
 * 包含云空间桌面信息
 */
public class RemoteDesktopInfo {

    /**
     * 鼠标是否显示
     */
    public boolean mCursorShowing;

    /**
     * 已弃用
     */
    @Deprecated
    public int mAppWindowLeftOffset;

    /**
     * 已弃用
     */
    @Deprecated
    public int mAppWindowTopOffset;

    /**
     * 已弃用
     */
    @Deprecated
    public int mScreenWidth;

    /**
     * 已弃用
     */
    @Deprecated
    public int mScreenHeight;

    /**
     * Arguments map one-to-one, in order, to the five fields, and the deprecated values still have
     * to be supplied.
     */
    public RemoteDesktopInfo(boolean cursorShowing, int appWindowLeftOffset, int appWindowTopOffset,
            int screenWidth, int screenHeight) {
        mCursorShowing = cursorShowing;
        mAppWindowLeftOffset = appWindowLeftOffset;
        mAppWindowTopOffset = appWindowTopOffset;
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
    }

    @Override
    public String toString() {
        return "RemoteDesktopInfo{" +
                "mCursorShowing=" + mCursorShowing +
                ", mAppWindowLeftOffset=" + mAppWindowLeftOffset +
                ", mAppWindowTopOffset=" + mAppWindowTopOffset +
                ", mScreenWidth=" + mScreenWidth +
                ", mScreenHeight=" + mScreenHeight +
                '}';
    }

}
