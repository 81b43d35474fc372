package com.tencent.tcr.sdk.plugin.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * State shared by a connected session; a disconnection clears it under this object's lock.
 */
public class SessionStateRegistry {
    public boolean ready;
    /**
     * A plain HashMap; use it only under this object's lock.
     */
    public final Map<String, Object> entries = new HashMap<>();

    public static class Holder {
        public static final SessionStateRegistry INSTANCE = new SessionStateRegistry();
    }
}
