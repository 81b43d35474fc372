package com.obvanix.sdk.mbi.entity;

/**
 * Deprecated statistics holder; only its instance is kept by MBILogManager.
 */
@Deprecated
public class MBICharge {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static MBICharge instance = new MBICharge();

    public static MBICharge getInstance() {
        return instance;
    }
}
