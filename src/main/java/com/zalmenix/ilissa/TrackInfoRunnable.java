/*
 * Closes the track-info progress dialog, stores the fetched metadata for the item on the screen,
 * sets showingTrackInfo and opens the info dialog, in that order.
 */
package com.zalmenix.ilissa;

final class TrackInfoRunnable implements Runnable {
    final Audio130989 activity;
    final AudioItem item;
    final TrackMetadata result;

    TrackInfoRunnable(Audio130989 activity, AudioItem item, TrackMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    /**
     * Fields are set from the metadata before the dialog is shown.
     */
    @Override
    public final void run() {
        // removeDialog, unlike dismissDialog, discards the managed progress dialog, so a later
        // fetch builds a fresh one through the screen's dialog creation.
        activity.removeDialog(Audio130989.ID_DIALOG_GETTING_TRACK_INFO);
        activity.setStreamTrackInfo(item, result);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio130989.ID_DIALOG_TRACK_INFO);
    }
}
