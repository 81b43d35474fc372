package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Cursor image (Base64, empty when the image under imgKey is already cached) and its hot spot.
 */
public class CursorData {
    @SerializedName("data_type")
    public String dataType;
    @SerializedName("img_data")
    public String imgData;
    @SerializedName("hot_spot_x")
    public int hotSpotX;
    @SerializedName("hot_spot_y")
    public int hotSpotY;
    /**
     * imgKey names the image, so a later message with the same key can leave imgData empty.
     */
    @SerializedName("img_key")
    public String imgKey;
}
