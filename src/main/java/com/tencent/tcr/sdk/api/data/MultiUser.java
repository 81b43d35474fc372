/*
 * Describes one participant of a multi-user session (user ID, zero-based seat index and microphone
 * state) and lets it pass between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same three fields in the same order, and CREATOR routes unparceling
 * through that constructor. Role gives the two participant roles, each with a lowercase string
 * form.
 */
package com.tencent.tcr.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiUser implements Parcelable {
    /**
     * 用户麦克风状态：不可操作
     */
    public static final int MIC_STATUS_DISABLE = 0;
    /**
     * 用户麦克风状态：关麦
     */
    public static final int MIC_STATUS_OFF = 1;
    /**
     * 用户麦克风状态：开麦
     */
    public static final int MIC_STATUS_ON = 2;
    /**
     * 用户id
     */
    public String userID;
    /**
     * 用户在房间中的位置索引，从0开始，0为第一个用户，1为第二个用户，以此类推。
     */
    public int seatIndex;

    /**
     * 用户麦克风状态， {@link #MIC_STATUS_DISABLE}等。
     */
    public int micStatus;

    @Override
    public String toString() {
        // Debug form, e.g. "user:abc seat:1 mic:2" for an open microphone at the second seat.
        return "user:" + userID + " seat:" + seatIndex + " mic:" + micStatus;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout (string, seat, mic). The Parcel constructor reads in
        // exactly this order, so adding a field means changing both.
        dest.writeString(this.userID);
        dest.writeInt(this.seatIndex);
        dest.writeInt(this.micStatus);
    }

    public MultiUser(Parcel in) {
        this.userID = in.readString();
        this.seatIndex = in.readInt();
        this.micStatus = in.readInt();
    }

    public static final Parcelable.Creator<MultiUser> CREATOR = new Parcelable.Creator<MultiUser>() {
        @Override
        public MultiUser createFromParcel(Parcel source) {
            return new MultiUser(source);
        }

        @Override
        public MultiUser[] newArray(int size) {
            return new MultiUser[size];
        }
    };

    /**
     * 角色
     */
    public enum Role {
        /**
         * 观众
         */
        VIEWER() {
            @Override
            public String toString() {
                return "viewer";
            }
        },
        /**
         * 操作者
         */
        PLAYER() {
            @Override
            public String toString() {
                return "player";
            }
        }
    }
}
