package com.obvanix.sdk.mbi.entity;

/**
 * Deprecated statistics holder; only its instance is kept by MBILogManager.
 */
@Deprecated
public class MBIItem {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static MBIItem instance = new MBIItem();

    public static MBIItem getInstance() {
        return instance;
    }
}
