/*
 * Fetched-info callback for one item: it closes the progress dialog, fills the activity's
 * track-info fields and opens the track-info dialog. Along the way it clears metadataTask and
 * pendingItem and sets showingTrackInfo.
 */
package com.zalmenix.ilissa;

final class PlayerInfoCallback implements TrackInfoListener {

    final Audio131187 activity;
    final AudioItem item;

    PlayerInfoCallback(Audio131187 a, AudioItem ai) {
        this.activity = a;
        this.item = ai;
    }

    @Override
    public final void onTrackInfo(TrackInfo2 trackInfo2) {
    this.activity.removeDialog(Audio131187.GETTING_INFO_DIALOG_ID);
    this.activity.metadataTask = null;
    this.activity.trackInfoTitle = this.item.getTitle();
    // Without info the dialog still opens, with artist, album and year as empty strings.
    if (trackInfo2 != null) {
        this.activity.trackInfoArtist = trackInfo2.getArtist();
        this.activity.trackInfoAlbum = trackInfo2.getAlbum();
        this.activity.trackInfoYear = trackInfo2.getYear();
    } else {
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
    }
    // Shoutcast text is blank on both paths.
    this.activity.trackInfoShoutcast = "";
    // Title and description always come from the item, never from the fetched info.
    this.activity.trackInfoDescription = this.item.getDescription();
    this.activity.showingTrackInfo = true;
    this.activity.pendingItem = null;
    this.activity.showDialog(Audio131187.TRACK_INFO_DIALOG_ID);        
    }

}
