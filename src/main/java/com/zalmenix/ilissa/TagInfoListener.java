/*
 * Serves the Audio130989 screen's tag lookup, replacing the progress dialog with the track info
 * dialog once the tags arrive.
 */
package com.zalmenix.ilissa;

/**
 * Fills the activity's track info fields from a lookup result, then shows the info dialog.
 */
final class TagInfoListener implements TrackInfoListener {
    final Audio130989 activity;
    final AudioItem item;

    TagInfoListener(Audio130989 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        activity.removeDialog(Audio130989.ID_DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTitle = item.getTitle();
        // A null result leaves artist, album and year empty; title and description always come from the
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
        // A tag lookup has no stream status, so this field is always cleared.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Raised before showDialog. The OK and cancel listeners clear it again.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio130989.ID_DIALOG_TRACK_INFO);
    }
}
