/*
 * AudioCacheMap.setStatus calls this directly, on the same thread that changed the status.
 */
package com.zalmenix.ilissa;

/**
 * Told by an AudioCache of each status change of its entries.
 */
public interface AudioCacheListener {
    void onStatusChanged(String uri, CacheState status);
}
