/*
 * Immutable record of another user's request for a role and seat, fixed at construction and
 * printed by toString for logs.
 */
package com.tencent.tcr.sdk.api.data;

/**
 * 其他用户申请的角色和座位
 */
public class RoleApplyInfo {
    public final String userID;
    public final MultiUser.Role role;
    /**
     * Seat index is kept as given; no range is checked here.
     */
    public final int seatIndex;

    public RoleApplyInfo(String userID, MultiUser.Role role, int seatIndex) {
        this.userID = userID;
        this.role = role;
        this.seatIndex = seatIndex;
    }

    @Override
    public String toString() {
        return "RoleApplyInfo{userID=" + userID + ", role=" + role + ", seatIndex=" + seatIndex + '}';
    }
}
