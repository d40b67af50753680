package com.zalmenix.ilissa;

final class ShowLoadedTrackTask implements Runnable {
    final Audio130845 activity;
    final AudioItem item;
    final TrackMetadata result;

    ShowLoadedTrackTask(Audio130845 me, AudioItem which, TrackMetadata data) {
        activity = me;
        item = which;
        result = data;
    }

    @Override
    public void run() {
        // Dialog 3 is removed before dialog 2 is filled and shown.
        activity.removeDialog(3);

        // Populate the track-info fields from the loaded metadata.
        Audio130845.fillTrackInfo(activity, item, result);

        // Populate the dialog.
        Audio130845.prepareTrackInfoDialog(activity);

        // OK, pop up the dialog.
        activity.showingTrackInfo = true;
        activity.showDialog(2);

        // The title is set from the item's URL only after the dialog has been shown.
        Audio130845.setTrackTitle(activity, item.getUrl());
    }
}
