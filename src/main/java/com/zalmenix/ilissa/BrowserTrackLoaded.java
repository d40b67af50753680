package com.zalmenix.ilissa;

/**
 * Runs after an item's metadata has loaded. It swaps dialog 3 for dialog 2 with the track info,
 * then passes the item URL to access$4100.
 */
final class BrowserTrackLoaded implements Runnable {

    final Audio131302 activity;
    final TrackMetadata trackData;
    final AudioItem item;

    BrowserTrackLoaded(Audio131302 a, AudioItem ai, TrackMetadata tm) {
        this.activity = a;
        this.item = ai;
        this.trackData = tm;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio131302.access$3200(this.activity, this.item, this.trackData);
        Audio131302.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio131302.access$4100(this.activity, this.item.getUrl());
    }

}
