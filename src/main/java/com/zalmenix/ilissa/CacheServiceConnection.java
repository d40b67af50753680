package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio130842 activity;

    CacheServiceConnection(Audio130842 me) {
        activity = me;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        AudioCacheService service = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        activity.cacheService = service;
        activity.cacheBound = true;
        // The cache file name is tied to this activity class.
        activity.cacheService.requestCache("Audio130842_cache.dat");
        Audio130842.getPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Disconnect clears the flag and the activity's cache state; cacheService itself keeps its
        // reference.
        activity.cacheBound = false;
        Audio130842.clearCacheState(activity);
        Audio130842.getPlaybackMode();
    }
}
