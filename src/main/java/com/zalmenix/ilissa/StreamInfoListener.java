/*
 * Routes the result of a stream status lookup for one item back to the Audio130989 screen.
 */
package com.zalmenix.ilissa;

final class StreamInfoListener implements LoadListener {
    final Audio130989 activity;
    final AudioItem item;

    StreamInfoListener(Audio130989 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Successful loads go straight to postTrackInfo with the item captured at creation.
     */
    @Override
    public final void onLoaded(TrackMetadata result) {
        activity.postTrackInfo(item, result);
    }

    /**
     * Only ERROR_FORMAT and ERROR_CONNECTION keep the label in lastHtml; every other code is
     * ignored.
     */
    @Override
    public final void onError(String label, int error) {
        switch (error) {
            case ShoutcastMetadataTask.ERROR_FORMAT:
            case ShoutcastMetadataTask.ERROR_CONNECTION:
                // ShoutcastMetadataTask passes the stream URI as the label. ERROR_IO leaves
                // lastHtml as it was, and onLoaded still follows with empty metadata.
                activity.lastHtml = label;
                break;
            default:
                break;
        }
    }
}
