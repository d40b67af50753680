/*
 * Playlist holds one, starting at Stopped; PlaylistAdapter highlights a row only when the state is
 * not Stopped.
 */
package com.zalmenix.ilissa;

/** State of the player, in the mixed case the broadcasts and preferences carry. */
enum PlayerState {
    Preparing, Stopped, Playing, Paused
}
