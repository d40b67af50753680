package com.zalmenix.ilissa;

final class ScreenShowInfoTask implements Runnable {
    final Audio130845 activity;
    final AudioItem item;

    ScreenShowInfoTask(Audio130845 me, AudioItem which) {
        activity = me;
        item = which;
    }

    /**
     * Shows the info dialog using only the item's title and genre. The other fields are blanked,
     * as in the null-data case of ScreenTrackInfoCallback.
     */
    @Override
    public void run() {
        activity.removeDialog(3);
        Audio130845.resetTrackInfo(activity);
        Audio130845.hideTrackInfo(activity);

        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();

        // Populate the dialog.
        Audio130845.prepareTrackInfoDialog(activity);

        // OK, pop up the dialog.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
