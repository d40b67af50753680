package com.zalmenix.ilissa;

final class ScreenLoadCallback implements LoadListener {
    final Audio130842 activity;
    final AudioItem item;

    ScreenLoadCallback(Audio130842 me, AudioItem which) {
        activity = me;
        item = which;
    }

    @Override
    public void onLoaded(TrackMetadata data) {
        // The loaded metadata is handed to the activity to display.
        activity.postMetadata(item, data);
    }

    @Override
    public void onError(String messg, int errorId) {
        // Only ERROR_FORMAT and ERROR_CONNECTION keep the message in mLastBad7Html; every other id
        // is ignored.
        switch (errorId) {
        case ShoutcastMetadataTask.ERROR_FORMAT:
        case ShoutcastMetadataTask.ERROR_CONNECTION:
            activity.mLastBad7Html = messg;
            break;
        }
    }
}
