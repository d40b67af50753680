/*
 * AudioService passes this to Playlist.next: MANUAL for the next action, COMPLETED from
 * onCompletion.
 */
package com.zalmenix.ilissa;

/** Why the playlist moves to another track. */
enum AdvanceReason {
    MANUAL,
    /** AudioService moves on at the end of a track. */
    COMPLETED
}
