package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One touch point; eventType is 0 for down, 1 for up and 2 for move, and width and height are the
 * remote screen size the coordinates refer to.
 */
public class TouchEvent extends EventBase {
    @SerializedName("x")
    public float x;
    @SerializedName("y")
    public float y;
    @SerializedName("event_type")
    public int eventType;
    /**
     * fingerId ties together the down, move and up events of one finger.
     */
    @SerializedName("finger_id")
    public int fingerId;
    /**
     * width and height give the frame of x and y, so the server can scale the point to its own
     * screen.
     */
    @SerializedName("width")
    public int width;
    @SerializedName("height")
    public int height;
    @SerializedName("timestamp")
    public long timestamp;

    public TouchEvent(float x, float y, int eventType, int fingerId, int width, int height, long timestamp) {
        super("touch");
        this.x = x;
        this.y = y;
        this.eventType = eventType;
        this.fingerId = fingerId;
        this.width = width;
        this.height = height;
        this.timestamp = timestamp;
    }
}
