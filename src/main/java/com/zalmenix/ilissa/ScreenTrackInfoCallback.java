package com.zalmenix.ilissa;

final class ScreenTrackInfoCallback implements TrackInfoListener {
    final Audio130845 activity;
    final AudioItem item;

    ScreenTrackInfoCallback(Audio130845 me, AudioItem which) {
        activity = me;
        item = which;
    }

    @Override
    public void onInfo(TrackInfo2 data) {
        // Dialog 3 is removed before dialog 2 is filled and shown.
        activity.removeDialog(3);

        Audio130845.resetTrackInfo(activity);

        // Populate the track-info fields from the data object.
        activity.trackInfoTitle = item.getTitle();

        // With null data, artist, album and year become empty strings, so the dialog never
        // receives null for them.
        if (data != null) {
            activity.trackInfoArtist = data.getArtist();
            activity.trackInfoAlbum = data.getAlbum();
            activity.trackInfoYear = data.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }

        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();

        // Populate the dialog.
        Audio130845.prepareTrackInfoDialog(activity);

        // OK, pop up the dialog.
        activity.showingTrackInfo = true;
        // hideTrackInfo runs after showingTrackInfo is set and before dialog 2 is shown.
        Audio130845.hideTrackInfo(activity);
        activity.showDialog(2);
    }
}
