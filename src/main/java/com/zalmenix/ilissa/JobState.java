/*
 * The states a PlaylistExpander moves through, read by its isPending, isRunning and isCancelled
 * checks.
 */
package com.zalmenix.ilissa;

/** State of a playlist storage or expansion job. */
enum JobState {
    PENDING, RUNNING, DONE, FAILED, CANCELLED
}
