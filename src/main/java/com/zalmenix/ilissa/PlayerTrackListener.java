/*
 * Metadata load callback for one item: a loaded result goes to the activity's showTrackInfo
 * together with the item, and some error codes record text in lastHtml.
 */
package com.zalmenix.ilissa;

final class PlayerTrackListener implements LoadListener {

    final Audio131187 activity;
    final AudioItem item;

    PlayerTrackListener(Audio131187 a, AudioItem ai) {
        this.activity = a;
        this.item = ai;
    }

    @Override
    public final void onLoaded(TrackMetadata trackMetadata) {
        this.activity.showTrackInfo(this.item, trackMetadata);
    }

    @Override
    public final void onError(String uri, int errorCode) {
        // Only ERROR_FORMAT and ERROR_CONNECTION keep the returned text in lastHtml; other codes
        // are ignored.
        switch (errorCode) {
            case ShoutcastMetadataTask.ERROR_FORMAT:
            case ShoutcastMetadataTask.ERROR_CONNECTION:
                // The first argument is stored unchanged and replaces any earlier lastHtml.
                this.activity.lastHtml = uri;
                break;
        }
    }

}
