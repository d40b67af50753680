/*
 * A plain mutable record whose package-visible fields AudioCacheMap writes directly. The fixed
 * serialVersionUID lets a saved cache deserialize again as long as the fields stay compatible.
 */
package com.zalmenix.ilissa;

import java.io.Serializable;

/**
 * One entry of an AudioCacheMap. The map sets its fields; it is saved with the map.
 */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    String path = "";
    boolean complete;
    CacheState state = CacheState.NONE;
    int progress;

    /** A new item with no path, not complete, in state NONE. */
    static CacheItem empty() {
        return new CacheItem();
    }

    /** True when the cached file is complete. */
    public boolean isCached() {
        return complete;
    }

    public CacheState getState() {
        return state;
    }
}
