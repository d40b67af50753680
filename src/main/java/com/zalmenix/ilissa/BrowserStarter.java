package com.zalmenix.ilissa;

/**
 * Opens the track-info dialog without fetched details: only title and genre are filled, the other
 * fields are blank.
 */
final class BrowserStarter implements Runnable {

    final AudioItem item;
    final Audio131302 activity;

    BrowserStarter(Audio131302 activity, AudioItem ai) {
        this.activity = activity;
        this.item = ai;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio131302.access$5000(this.activity);
        Audio131302.access$5300(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoGenre = this.item.getGenre();
        Audio131302.access$4600(this.activity);
        // Set before the dialog opens; the cancel and click listeners reset it.
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
