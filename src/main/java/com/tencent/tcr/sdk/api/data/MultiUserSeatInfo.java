/*
 * Immutable snapshot of the seats in a multi-user session, with players and viewers held in
 * separate lists.
 */
package com.tencent.tcr.sdk.api.data;

import java.util.List;

/**
 * 多用户座位信息, userID 为本地用户
 */
public class MultiUserSeatInfo {
    public final String userID;
    public final List<MultiUser> players;
    public final List<MultiUser> viewers;
    public final int maxPlayer;
    /**
     * playerLeft and maxPlayer are passed in as given and are not checked against the sizes of the
     * lists.
     */
    public final int playerLeft;

    public MultiUserSeatInfo(String userID, List<MultiUser> players, List<MultiUser> viewers, int maxPlayer, int playerLeft) {
        this.userID = userID;
        this.players = players;
        this.viewers = viewers;
        this.maxPlayer = maxPlayer;
        this.playerLeft = playerLeft;
    }

    @Override
    public String toString() {
        // The lists are printed through their own toString.
        return "MultiUserSeatInfo{userID=" + userID + ", players=" + players + ", viewers=" + viewers
                + ", maxPlayer=" + maxPlayer + ", playerLeft=" + playerLeft + '}';
    }
}
