/*
 * Outgoing gamepad button message; the caller supplies the type string, and Gson serializes it
 * with key and down.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Gamepad button press or release.
 */
public class GamePadEvent extends EventBase {
    @SerializedName("key")
    public int key;
    /**
     * True for press, false for release.
     */
    @SerializedName("down")
    public boolean down;

    public GamePadEvent(String type, int key, boolean down) {
        super(type);
        this.key = key;
        this.down = down;
    }
}
