package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Key press or release; side is 0 for none, 1 for left and 2 for right.
 */
public class KeyBoardEvent extends EventBase {
    @SerializedName("key")
    public int key;
    @SerializedName("down")
    public boolean down;
    @SerializedName("side")
    public int side;

    /**
     * The caller supplies type; side is sent as given, so values outside 0 to 2 are not refused.
     */
    public KeyBoardEvent(String type, int key, boolean down, int side) {
        super(type);
        this.key = key;
        this.down = down;
        this.side = side;
    }
}
