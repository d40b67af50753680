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
     * Only codes -3 and -1 keep the label in lastHtml; every other code is ignored.
     */
    @Override
    public final void onError(String label, int error) {
        String message = "onError: " + error + " for: " + label;
        switch (error) {
            case -3:
            case -1:
                activity.lastHtml = label;
                break;
            default:
                break;
        }
    }
}
