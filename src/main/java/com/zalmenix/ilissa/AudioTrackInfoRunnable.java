package com.zalmenix.ilissa;

/**
 * Shows the info dialog without metadata: artist, album, year and shoutcast are always empty
 * strings.
 */
final class AudioTrackInfoRunnable implements Runnable {
    final Audio130836 activity;
    final AudioItem item;

    AudioTrackInfoRunnable(Audio130836 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.releaseScreenOn();
        activity.lockScreenOn();
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoGenre = item.getGenre();
        activity.getTrackInfoString();
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
