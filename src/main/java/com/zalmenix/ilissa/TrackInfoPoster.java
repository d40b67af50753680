/*
 * Carries an item and its loaded metadata to the Audio131187 screen. setTrackInfo stores them, and
 * showingTrackInfo is raised before showDialog.
 */
package com.zalmenix.ilissa;

/**
 * Runs after an item's metadata has loaded. It swaps dialog 3 for dialog 2 with the track info.
 */
final class TrackInfoPoster implements Runnable {

    final Audio131187 activity;
    final TrackMetadata trackData;
    final AudioItem item;

    TrackInfoPoster(Audio131187 a, AudioItem ai, TrackMetadata tm) {
        this.activity = a;
        this.item = ai;
        this.trackData = tm;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio131187.GETTING_INFO_DIALOG_ID);
        this.activity.setTrackInfo(this.item, this.trackData);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio131187.TRACK_INFO_DIALOG_ID);
    }

}
