package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Outgoing message that carries only its type; the other outgoing messages extend it.
 */
public class EventBase {
    /**
     * Gson also writes subclass fields, so every message carries this type key.
     */
    @SerializedName("type")
    public String type;

    public EventBase(String type) {
        this.type = type;
    }
}
