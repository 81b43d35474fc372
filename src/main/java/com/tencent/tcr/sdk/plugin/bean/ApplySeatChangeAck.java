/*
 * Gson message body asking for a seat change, sent with type submit_seat_change and carrying the
 * user id, target role and seat index.
 */
package com.tencent.tcr.sdk.plugin.bean;

import com.google.gson.annotations.SerializedName;

public class ApplySeatChangeAck {
    @SerializedName("to_role")
    public String role;

    @SerializedName("type")
    public String type = "submit_seat_change";

    @SerializedName("seat_index")
    public int seatIndex;

    @SerializedName("user_id")
    public String userID;

    public ApplySeatChangeAck(String userID, String role, int seatIndex) {
        this.userID = userID;
        this.role = role;
        this.seatIndex = seatIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ApplySeatChangeAck that = (ApplySeatChangeAck) o;
        // The type field is not part of equality. userID and role must be non-null, because both
        // equals and hashCode call methods on them.
        return seatIndex == that.seatIndex && userID.equals(that.userID) && role.equals(that.role);
    }

    @Override
    public int hashCode() {
        // The hash is the sum of the userID hash, the role hash and seatIndex; for example, hashes
        // 10 and 20 with seat 2 give 32.
        int result = userID.hashCode();
        result += role.toString().hashCode();
        result += seatIndex;
        return result;
    }
}
