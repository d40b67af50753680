package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Tracks the binding to the cache service for the browser screen.
 */
final class CacheServiceConnection3 implements ServiceConnection {

    final Audio131302 activity;

    CacheServiceConnection3(Audio131302 a) {
        this.activity = a;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.activity.cacheBound = true;
        // The file name is fixed, so every instance of this screen requests the same cache file.
        this.activity.audioCacheService.requestCache("Audio131302_cache.dat");
        Audio131302 audio131302 = this.activity;
        Audio131302.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // On disconnect, the flag drops before access$7800 and access$4800 run.
        this.activity.cacheBound = false;
        Audio131302.access$7800(this.activity);
        Audio131302 audio131302 = this.activity;
        Audio131302.access$4800();
    }

}
