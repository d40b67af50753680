/*
 * Replaces the progress dialog with the info dialog, filled from the item's own title and
 * description only. It marks the dialog as showing, so the OK and cancel listeners later clear the
 * flag.
 */
package com.zalmenix.ilissa;

/**
 * Shows the info dialog without metadata: artist, album, year and shoutcast are always empty
 * strings.
 */
final class TrackInfoErrorRunnable implements Runnable {
    final Audio130989 activity;
    final AudioItem item;

    TrackInfoErrorRunnable(Audio130989 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // The progress dialog is removed before the info dialog is shown, so only one is on
        // screen.
        activity.removeDialog(Audio130989.ID_DIALOG_GETTING_TRACK_INFO);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog(Audio130989.ID_DIALOG_TRACK_INFO);
    }
}
