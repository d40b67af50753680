package com.zalmenix.ilissa;

final class ShowLoadedTrackTask implements Runnable {
    final Audio130842 activity;
    final AudioItem item;
    final TrackMetadata result;

    ShowLoadedTrackTask(Audio130842 me, AudioItem which, TrackMetadata data) {
        activity = me;
        item = which;
        result = data;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is filled and shown.
        activity.removeDialog(Audio130842.DIALOG_GETTING_TRACK_INFO);

        // Populate the track-info fields from the loaded metadata.
        activity.setTrackInfo(item, result);

        // OK, pop up the dialog.
        activity.mShowingTrackInfo = true;
        activity.showDialog(Audio130842.DIALOG_TRACK_INFO);
    }
}
