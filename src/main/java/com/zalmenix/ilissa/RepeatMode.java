/*
 * Three modes: no repeat, repeat the current track, or repeat the whole playlist.
 */
package com.zalmenix.ilissa;

/** What happens at the end of a track or of the playlist. The names are stored in preferences. */
enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
