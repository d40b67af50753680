package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScreenCacheConnection implements ServiceConnection {
    final Audio130845 activity;

    ScreenCacheConnection(Audio130845 me) {
        activity = me;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        AudioCacheService service = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        activity.cacheService = service;
        activity.cacheBound = true;
        // The cache file name is tied to this activity class.
        activity.cacheService.requestCache("Audio130845_cache.dat");
        Audio130845.getPlaybackMode();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Disconnect clears the flag and the activity's cache state; cacheService itself keeps its
        // reference.
        activity.cacheBound = false;
        Audio130845.clearCacheState(activity);
        Audio130845.getPlaybackMode();
    }
}
