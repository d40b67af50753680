/*
 * On connect it stores the cache service, sets cacheServiceBound and asks the service for a cache
 * under a fixed file name; on disconnect only the flag is cleared and audioCacheService keeps its
 * reference.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the binding to the cache service for the channel screen.
 */
final class CacheServiceConnection3 implements ServiceConnection {

    final Audio131187 activity;

    CacheServiceConnection3(Audio131187 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder, so a service returning any other binder type throws
        // ClassCastException here.
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheServiceBound = true;
        this.activity.audioCacheService.requestCache("Audio131187_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        this.activity.cacheServiceBound = false;
    }

}
