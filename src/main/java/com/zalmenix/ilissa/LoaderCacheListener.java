/*
 * Adds only a constructor that takes the service out of the loader receiver; all listening
 * behaviour comes from ServiceCacheListener.
 */
package com.zalmenix.ilissa;

/**
 * Set on a freshly loaded cache: broadcasts its status changes through the loader receiver's
 * service, as ServiceCacheListener does for the first cache.
 */
final class LoaderCacheListener extends ServiceCacheListener {
    LoaderCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
        super(receiver.service);
    }
}
