package com.zalmenix.ilissa;

/**
 * Type of Audio131187's playlistRefreshTask field, which nothing assigns or reads.
 */
final class PlaylistRefreshTask {
}
