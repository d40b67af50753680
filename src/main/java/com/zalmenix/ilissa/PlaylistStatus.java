/*
 * Lists the stages of loading, expanding and saving a playlist, with each stage's possible
 * outcomes.
 */
package com.zalmenix.ilissa;

/**
 * Progress of a playlist manager job. The names are stored in preferences and read back with
 * valueOf, so they must not change.
 */
enum PlaylistStatus {
    UNKNOWN, LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING, SAVING, SAVED, ERROR_SAVING
}
