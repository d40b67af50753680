/*
 * Because a failed fetch also ends in onLoaded with empty metadata, a listener can treat onError
 * as a notice and do its display updates in onLoaded.
 */
package com.zalmenix.ilissa;

/**
 * Receives, on the UI thread, the status of a live stream's server. A failed fetch calls onError
 * with the stream URI and an error code, then onLoaded with TrackMetadata.empty().
 */
interface LoadListener {
    void onLoaded(TrackMetadata metadata);

    /**
     * @param uri the stream URI the fetch was started with.
     * @param errorCode ShoutcastMetadataTask.ERROR_CONNECTION (-1), ERROR_IO (-2) or ERROR_FORMAT (-3).
     */
    void onError(String uri, int errorCode);
}
