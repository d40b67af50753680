/*
 * Its only constant is STREAM.
 */
package com.zalmenix.ilissa;

/** How a channel is played. */
enum PlaybackType {
    STREAM
}
