/*
 * Receives fetched track info for one item and replaces the fetching-info progress dialog with the
 * track-info dialog. It writes the dialog's text fields on the activity, sets showingTrackInfo,
 * and clears metadataTask and pendingItem before calling showDialog.
 */
package com.zalmenix.ilissa;

final class BrowserInfoCallback implements TrackInfoListener {

    final Audio131187 activity;
    final AudioItem item;

    BrowserInfoCallback(Audio131187 a, AudioItem ai) {
        this.activity = a;
        this.item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 info) {
        this.activity.removeDialog(Audio131187.GETTING_INFO_DIALOG_ID);
        this.activity.metadataTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null result still opens the dialog, with artist, album and year left as empty strings.
        if (info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is blanked on both paths.
        this.activity.trackInfoShoutcast = "";
        // Title and description always come from the item, never from the fetched info.
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.pendingItem = null;
        this.activity.showDialog(Audio131187.TRACK_INFO_DIALOG_ID);
    }
}
