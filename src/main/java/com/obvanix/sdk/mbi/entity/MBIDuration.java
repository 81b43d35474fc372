package com.obvanix.sdk.mbi.entity;

/**
 * Deprecated statistics holder; only its instance is kept by MBILogManager.
 */
@Deprecated
public class MBIDuration {

    /**
     * Created when the class loads; getInstance always returns this one object.
     */
    private static MBIDuration instance = new MBIDuration();

    public static MBIDuration getInstance() {
        return instance;
    }
}
