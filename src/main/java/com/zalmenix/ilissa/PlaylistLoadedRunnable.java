/*
 * Replaces the progress dialog of Audio130842 with its track info dialog. It removes the progress
 * dialog, passes the item and metadata to setTrackInfo, raises the showing flag and opens the
 * track info dialog.
 */
package com.zalmenix.ilissa;

final class PlaylistLoadedRunnable implements Runnable {
    final Audio130842 activity;
    final AudioItem item;
    final TrackMetadata result;

    PlaylistLoadedRunnable(Audio130842 activity, AudioItem item, TrackMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    /**
     * Fields are set from the metadata before the dialog is shown.
     */
    @Override
    public final void run() {
        activity.removeDialog(Audio130842.DIALOG_GETTING_TRACK_INFO);
        activity.setTrackInfo(item, result);
        activity.mShowingTrackInfo = true;
        activity.showDialog(Audio130842.DIALOG_TRACK_INFO);
    }
}
