package com.zalmenix.ilissa;

final class ShowTrackInfoTask implements Runnable {
    final Audio130842 activity;
    final AudioItem item;

    ShowTrackInfoTask(Audio130842 me, AudioItem which) {
        activity = me;
        item = which;
    }

    /**
     * Shows the info dialog using only the item's title and genre. The other fields are blanked,
     * as in the null-data case of TrackInfoCallback.
     */
    @Override
    public void run() {
        activity.removeDialog(3);
        Audio130842.resetTrackInfo(activity);
        Audio130842.hideTrackInfo(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();

        // Populate the dialog.
        Audio130842.prepareTrackInfoDialog(activity);

        // OK, pop up the dialog.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
