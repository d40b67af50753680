/*
 * Handles the result of loading stream metadata for one AudioItem of Audio130989. On success it
 * passes the metadata to postTrackInfo. On a format or connection error it stores the uri in
 * lastHtml.
 */
package com.zalmenix.ilissa;

final class LoadErrorListener implements LoadListener {

    final Audio130989 audio;

    final AudioItem item;

    LoadErrorListener(Audio130989 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void onLoaded(TrackMetadata metadata) {
        // The item captured at construction is paired with the loaded metadata.
        audio.postTrackInfo(item, metadata);
    }

    @Override
    public void onError(String uri, int errorCode) {
        // Only ERROR_FORMAT and ERROR_CONNECTION record the uri in lastHtml; other codes are
        // ignored.
        switch (errorCode) {
            case ShoutcastMetadataTask.ERROR_FORMAT:
            case ShoutcastMetadataTask.ERROR_CONNECTION:
                audio.lastHtml = uri; break;
        }
    }
}
