/*
 * Implemented by TagInfoListener; StreamFetchTask calls it from onPostExecute.
 */
package com.zalmenix.ilissa;

/**
 * Receives, on the UI thread, the tags read from a track; TrackInfo2.empty() when none could be read.
 */
interface TrackInfoListener {
    void onTrackInfo(TrackInfo2 info);
}
