package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Another user's seat change application, pushed as submit_seat_change.
 */
public class AckGuestApplyResp {
    @SerializedName("user_id")
    public String userID;
    /**
     * to_role is kept as the server's string, not as MultiUser.Role.
     */
    @SerializedName("to_role")
    public String role;
    @SerializedName("seat_index")
    public int seatIndex;
}
