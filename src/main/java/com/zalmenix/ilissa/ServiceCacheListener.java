/*
 * Links an audio cache to its AudioCacheService: each status change for a URI is passed to the
 * service with the URI unchanged.
 */
package com.zalmenix.ilissa;

/**
 * Broadcasts the status changes of the service's cache as AudioCache STATUS_CHANGE.
 */
class ServiceCacheListener implements AudioCacheListener {
    final AudioCacheService service;

    ServiceCacheListener(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        service.broadcastStatusChange(uri, status);
    }
}
