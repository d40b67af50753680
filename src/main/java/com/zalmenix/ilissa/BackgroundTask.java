package com.zalmenix.ilissa;

/**
 * A track-info loader that runs in the background (an AsyncTask).
 */
interface BackgroundTask extends TrackInfoLoader {
}
