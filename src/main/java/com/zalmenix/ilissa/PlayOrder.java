/*
 * Read by Playlist.getOrder to choose between plain index order and a shuffled one.
 */
package com.zalmenix.ilissa;

/** Order in which a playlist is played. The names are stored in preferences. */
enum PlayOrder {
    SEQUENTIAL, SHUFFLE
}
