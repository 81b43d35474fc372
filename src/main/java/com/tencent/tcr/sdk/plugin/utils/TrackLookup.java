package com.tencent.tcr.sdk.plugin.utils;

import java.util.Map;

/**
 * Finds tracks by their id.
 */
public class TrackLookup {

    public interface Filter {
        boolean accept(Object trackId);
    }

    /**
     * Returns the first entry whose key the filter accepts, or null.
     */
    public static <V> Map.Entry<String, V> findEntry(Map<String, V> map, Filter filter) {
        // The map's own iteration order decides which of several accepted keys wins.
        for (Map.Entry<String, V> entry : map.entrySet()) {
            if (filter.accept(entry.getKey())) {
                return entry;
            }
        }
        return null;
    }
}
