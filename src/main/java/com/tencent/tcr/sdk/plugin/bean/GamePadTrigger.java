/*
 * Outgoing trigger message whose type string the caller chooses, serialized with the analog value
 * and a pressed flag.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Trigger value; the type is lt or rt.
 */
public class GamePadTrigger extends EventBase {
    /**
     * Sent as given; no range is enforced here.
     */
    @SerializedName("value")
    public int value;
    @SerializedName("down")
    public boolean down;

    public GamePadTrigger(String trigger, int value, boolean down) {
        super(trigger);
        this.value = value;
        this.down = down;
    }
}
