package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Seat change made directly (by the host), with the keys of ApplySeatChangeAck.
 */
public class SeatChangeAck extends EventBase {
    @SerializedName("to_role")
    public String role;
    @SerializedName("seat_index")
    public int seatIndex;
    @SerializedName("user_id")
    public String userID;

    /**
     * The argument order differs from the field order; Gson writes keys, so only the names reach
     * the wire.
     */
    public SeatChangeAck(String userID, String role, int seatIndex) {
        super("seat_change");
        this.userID = userID;
        this.role = role;
        this.seatIndex = seatIndex;
    }
}
