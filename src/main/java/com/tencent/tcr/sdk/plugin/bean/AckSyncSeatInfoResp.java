/*
 * Gson target for a seat sync push: two user lists, plus the room's player limit and remaining
 * player slots.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;
import com.tencent.tcr.sdk.api.data.MultiUser;

import java.util.List;

/**
 * Seats of a multi-user room, pushed as sync_seats.
 */
public class AckSyncSeatInfoResp {
    /**
     * Null when the message lacks the key, since Gson leaves missing fields unset.
     */
    @SerializedName("players")
    public List<MultiUser> players;
    @SerializedName("viewers")
    public List<MultiUser> viewers;
    @SerializedName("max_player")
    public int maxPlayer;
    @SerializedName("player_left")
    public int playerLeft;
}
