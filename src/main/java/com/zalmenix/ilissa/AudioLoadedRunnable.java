package com.zalmenix.ilissa;

final class AudioLoadedRunnable implements Runnable {
    final Audio130838 activity;
    final AudioItem item;
    final TrackMetadata result;

    AudioLoadedRunnable(Audio130838 activity, AudioItem item, TrackMetadata result) {
        this.activity = activity;
        this.item = item;
        this.result = result;
    }

    /**
     * Fields are set from the metadata before the info string is built; the cached state is
     * initialised after the dialog is shown.
     */
    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, result);
        activity.getTrackInfoString();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.initCachedState(item.getFileName());
    }
}
