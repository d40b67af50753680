package com.zalmenix.ilissa;

/** The playlist statuses that are errors. */
enum PlaylistError {
    ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
