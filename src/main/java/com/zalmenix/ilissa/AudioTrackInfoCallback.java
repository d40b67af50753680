package com.zalmenix.ilissa;

/**
 * Fills the activity's track info fields from a lookup result, then shows the info dialog.
 */
final class AudioTrackInfoCallback implements TrackInfoListener {
    final Audio130836 activity;
    final AudioItem item;

    AudioTrackInfoCallback(Audio130836 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        activity.removeDialog(3);
        activity.releaseScreenOn();
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty; title and genre always come from the
        // item.
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        // Runs only after every field is assigned, and before the dialog is shown.
        activity.getTrackInfoString();
        activity.showingTrackInfo = true;
        activity.lockScreenOn();
        activity.showDialog(2);
    }
}
