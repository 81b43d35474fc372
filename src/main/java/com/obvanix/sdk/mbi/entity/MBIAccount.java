/*
 * Process-wide account values read by the logs through one shared instance; each getter returns
 * null until its field is assigned.
 */
package com.obvanix.sdk.mbi.entity;

/**
 * 帐号信息, read by the login, online, register and game-event logs.
 */
public class MBIAccount {

    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static MBIAccount instance = new MBIAccount();

    private String accountid;
    private String gamerealm;
    private String userid;
    private String level;
    private String roleid;

    public static MBIAccount getInstance() {
        return instance;
    }

    public String getAccountid() {
        return accountid;
    }

    public String getGamerealm() {
        return gamerealm;
    }

    public String getUserid() {
        return userid;
    }

    public String getLevel() {
        return level;
    }

    public String getRoleid() {
        return roleid;
    }
}
