/*
 * Translates a seat-change result code into a pair of SDK error code and user tip text, with a
 * catch-all for codes it does not list.
 */
package com.tencent.tcr.sdk.plugin.impl;

import android.util.Pair;

public class ChangeSeatErrors {

    public static Pair<Integer, String> mapError(int ret) {
        // errorCode, userTips
        Pair<Integer, String> error;
        // Listed codes map to 100000 plus the code (1003 gives 101003), except 1007, which maps to
        // 101006; ret 1006 has no case and returns (100012, "Unknown error.").
        switch (ret) {
            case 1001:
                error = new Pair<>(101001, "Invalid seat index.");
                break;
            case 1002:
                error = new Pair<>(101002, "Only host user can call changeSeat().");
                break;
            case 1003:
                error = new Pair<>(101003, "No such role.");
                break;
            case 1004:
                error = new Pair<>(101004, "No such user, wrong userId.");
                break;
            case 1005:
                error = new Pair<>(101005, "Seat assignment failed.");
                break;
            case 1007:
                error = new Pair<>(101006, "Host user can not call applyChangeSeat().");
                break;
            default:
                error = new Pair<>(100012, "Unknown error.");
                break;
        }
        return error;
    }
}
