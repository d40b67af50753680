/*
 * Declares the per-uri cache operations that AudioCacheMap implements. In that map, setters create
 * the entry on demand and getters fall back to empty values, so a lookup never needs a null check.
 * Status changes also reach the listener.
 */
package com.zalmenix.ilissa;

/**
 * The download cache: one entry per track uri, holding the cached file's path, whether the file
 * is complete, the entry's state and the saved resume position.
 */
public interface AudioCache {
    /** The entry for uri, or an empty item when there is none. */
    CacheItem getItem(String uri);

    /** The folder the cached files are written to. */
    String getCachePath();

    /**
     * True when uri has an entry at all, even one whose file is not complete; isCached is the
     * stricter test.
     */
    boolean containsItem(String uri);

    /** The listener told of every status change; null for none. */
    void setListener(AudioCacheListener listener);

    /** Stores the resume position of uri. */
    void setProgress(String uri, int progress);

    /**
     * Sets the resume position and the state together. In AudioCacheMap, the state change reaches
     * the listener just as setStatus does.
     */
    void setProgressStatus(String uri, int progress, CacheState status);

    /** True when uri has an entry whose file is complete. */
    boolean isCached(String uri);

    void setStatus(String uri, CacheState status);

    /** The entry's state, NONE when there is no entry. */
    CacheState getStatus(String uri);

    void setPath(String uri, String path);

    void setComplete(String uri, boolean complete);

    /** The entry's file path, "" when there is none. */
    String getPath(String uri);

    /** The path a download of uri is written to before it is complete. */
    String getTempPath(String uri);

    /** A new path inside the cache folder for the file of uri. */
    String createPath(String uri);
}
