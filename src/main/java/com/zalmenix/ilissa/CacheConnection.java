/*
 * Connects the cache service to an Audio130989 screen. On connect it stores the service and the
 * bound flag in the screen's fields and asks for the cache file at once. On disconnect it clears
 * only the flag.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {
    final Audio130989 activity;

    CacheConnection(Audio130989 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioCacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheServiceBound = true;

        // The cache file name is tied to this activity class.
        activity.audioCacheService.requestCache("Audio130989_cache.dat");
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheServiceBound = false;
    }
}
