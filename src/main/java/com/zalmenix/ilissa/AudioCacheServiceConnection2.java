package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection2 implements ServiceConnection {
    final Audio130838 activity;

    AudioCacheServiceConnection2(Audio130838 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        activity.cacheBound = true;

        // The cache file name is tied to this activity class.
        activity.cacheService.requestCache("Audio130838_cache.dat");

        Audio130838.refreshPlaylistState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        // Any pending cache pass is cancelled before the playlist state is refreshed.
        activity.cancelCacheUpdate();
        Audio130838.refreshPlaylistState();
    }
}
