package com.obvanix.sdk.mbi.entity;

/**
 * Deprecated statistics holder; only its instance is kept by MBILogManager.
 */
@Deprecated
public class MBIRole {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static MBIRole instance = new MBIRole();

    public static MBIRole getInstance() {
        return instance;
    }
}
