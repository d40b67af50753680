package com.zalmenix.ilissa;

final class TrackInfoCallback implements TrackInfoListener {
    final Audio130842 activity;
    final AudioItem item;

    TrackInfoCallback(Audio130842 me, AudioItem which) {
        activity = me;
        item = which;
    }

    @Override
    public void onTrackInfo(TrackInfo2 data) {
        // Dialog 3 is removed before dialog 2 is filled and shown.
        activity.removeDialog(Audio130842.DIALOG_GETTING_TRACK_INFO);

        activity.mPendingItem = null;

        // Populate the track-info fields from the data object.
        activity.mTrackInfoTitle = item.getTitle();

        // With null data, artist, album and year become empty strings, so the dialog never
        // receives null for them.
        if (data != null) {
            activity.mTrackInfoArtist = data.getArtist();
            activity.mTrackInfoAlbum = data.getAlbum();
            activity.mTrackInfoYear = data.getYear();
        } else {
            activity.mTrackInfoArtist = "";
            activity.mTrackInfoAlbum = "";
            activity.mTrackInfoYear = "";
        }

        activity.mTrackInfoShoutcast = "";
        activity.mTrackInfoDescription = item.getDescription();

        // OK, pop up the dialog.
        activity.mShowingTrackInfo = true;
        // The loader is cleared after mShowingTrackInfo is set and before dialog 2 is shown.
        activity.mTrackInfoLoader = null;
        activity.showDialog(Audio130842.DIALOG_TRACK_INFO);
    }
}
