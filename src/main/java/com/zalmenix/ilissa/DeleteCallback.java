/*
 * Carries uri and path from AudioCacheService into the result of a FileDeleteTask, and runs on the
 * main thread from onPostExecute.
 */
package com.zalmenix.ilissa;

/**
 * Ends AudioCacheService.deleteFile once FileDeleteTask has run: a deleted file leaves its entry
 * incomplete and READY and is broadcast as DELETED; otherwise an ERROR names the file.
 */
final class DeleteCallback {
    final AudioCacheService service;
    final String uri;
    final String path;

    DeleteCallback(AudioCacheService service, String uri, String path) {
        this.service = service;
        this.uri = uri;
        this.path = path;
    }

    void onDeleted(boolean deleted) {
        if (deleted) {
            // setComplete comes before setStatus, so a listener told of READY already sees the
            // entry as not cached.
            service.setComplete(uri, false);
            service.setStatus(uri, CacheState.READY);
            service.broadcastDeleted(uri, path);
        } else {
            service.broadcastErrorMessage(path, service.getString(R.string.cache_delete_failed));
        }
    }
}
