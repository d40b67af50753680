/*
 * Removes the fetching-info dialog, clears metadataTask and pendingItem, fills the fields from the
 * item and sets showingTrackInfo before opening the track-info dialog.
 */
package com.zalmenix.ilissa;

/**
 * Opens the track-info dialog without fetched details: only title and description are filled, the other
 * fields are blank.
 */
final class PlayerStarter implements Runnable {

    final Audio131187 activity;
    final AudioItem item;

    PlayerStarter(Audio131187 a, AudioItem ai) {
        this.activity = a;
        this.item = ai;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audio131187.GETTING_INFO_DIALOG_ID);
        this.activity.metadataTask = null;
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // Fields with no source here are set to empty strings rather than null.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio131187.TRACK_INFO_DIALOG_ID);
    }

}
