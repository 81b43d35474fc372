package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Tells the server whether a cursor image is cached (ACK) or missing (NACK).
 */
public class CursorAck {
    @SerializedName("img_key")
    public String imgKey;
    /**
     * Gson writes the enum by its constant name, ACK or NACK, as no SerializedName renames them.
     */
    @SerializedName("type")
    public Type type;

    public CursorAck(String imgKey, Type type) {
        this.imgKey = imgKey;
        this.type = type;
    }

    public enum Type {
        ACK,
        NACK
    }
}
