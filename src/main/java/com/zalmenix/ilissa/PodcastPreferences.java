/*
 * Answers how podcast channels are played; the context passed in is never read.
 */
package com.zalmenix.ilissa;

import android.content.Context;

final class PodcastPreferences {
    /**
     * How the screens' channels are played. The app has no podcast setting, so it is always
     * streaming.
     */
    static PlaybackType getPlaybackType(Context context) {
        return PlaybackType.STREAM;
    }
}
