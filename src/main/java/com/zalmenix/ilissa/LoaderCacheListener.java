package com.zalmenix.ilissa;

/**
 * Set on a freshly loaded cache: broadcasts its status changes through the loader receiver's
 * service, as ServiceCacheListener does for the first cache.
 */
final class LoaderCacheListener implements AudioCacheListener {
    final AudioCacheService$AudioCacheLoaderReceiver receiver;

    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatusChanged(String uri, CacheState status) {
        receiver.service.broadcastStatusChange(uri, status);
    }
}
