/*
 * Builds the JSON body of a session request. Gson uses the SerializedName keys and by default
 * leaves out null fields.
 */
package com.tencent.tcr.sdk.api.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * Body of the demo backend's CreateExperienceSession request; unset values are left out.
 */
public class GameStartParam {
    /**
     * AppId is set in the constructor, so it is always present in the output.
     */
    @SerializedName("AppId")
    private final String appId;
    @SerializedName("ExperienceCode")
    private String gameCode;
    @SerializedName("UserId")
    private String userId;
    @SerializedName("HostUserId")
    private String hostUserId;
    @SerializedName("Role")
    private String role;

    public GameStartParam(String appId) {
        this.appId = appId;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setHostUserId(String hostUserId) {
        this.hostUserId = hostUserId;
    }

    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Example: new GameStartParam("a") with setUserId("u") serializes to
     * {"AppId":"a","UserId":"u"}; the unset fields are omitted because they are null.
     */
    public String toJson() {
        return new Gson().toJson(this);
    }
}
