/*
 * Holds the remote cursor image and the point inside it that marks the pointer position.
 */
package com.tencent.tcr.sdk.api.data;

import android.graphics.Bitmap;

/**
 * 云端鼠标图片及热点位置
 */
public class CursorImageInfo {
    public final Bitmap cursorBitmap;
    /**
     * The hot spot is given in the bitmap's pixel coordinates.
     */
    public final int hotSpotX;
    public final int hotSpotY;

    public CursorImageInfo(Bitmap cursorBitmap, int hotSpotX, int hotSpotY) {
        this.cursorBitmap = cursorBitmap;
        this.hotSpotX = hotSpotX;
        this.hotSpotY = hotSpotY;
    }
}
