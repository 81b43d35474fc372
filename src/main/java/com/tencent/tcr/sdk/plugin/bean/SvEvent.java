package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * Server event; data is kept as a JSON tree so that its text can be handed on.
 */
public class SvEvent {
    @SerializedName("type")
    public String type;
    /**
     * Null when absent; the tree's toString gives the data as JSON text.
     */
    @SerializedName("data")
    public JsonElement data;
}
