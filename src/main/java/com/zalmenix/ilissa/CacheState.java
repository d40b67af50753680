/*
 * Stored in CacheItem.state and passed to AudioCacheListener; NONE is the value of an entry never
 * set.
 */
package com.zalmenix.ilissa;

/**
 * State of a cache entry: its download, and its playback while it is the current track.
 */
public enum CacheState {
    NONE,
    READY,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    STOPPED,
    PAUSED
}
