package com.zalmenix.ilissa;

final class ScreenShowInfoTask implements Runnable {
    final Audio130842 activity;
    final AudioItem item;

    ScreenShowInfoTask(Audio130842 me, AudioItem which) {
        activity = me;
        item = which;
    }

    /**
     * Shows the info dialog using only the item's title and description. The other fields are blanked,
     * as in the null-data case of ScreenTrackInfoCallback.
     */
    @Override
    public void run() {
        activity.removeDialog(Audio130842.DIALOG_GETTING_TRACK_INFO);
        activity.mPendingItem = null;
        activity.mTrackInfoLoader = null;

        activity.mTrackInfoTitle = item.getTitle();
        activity.mTrackInfoArtist = "";
        activity.mTrackInfoAlbum = "";
        activity.mTrackInfoYear = "";
        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();

        // OK, pop up the dialog.
        activity.mShowingTrackInfo = true;
        activity.showDialog(Audio130842.DIALOG_TRACK_INFO);
    }
}
