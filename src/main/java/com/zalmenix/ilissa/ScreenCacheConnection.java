/*
 * Binds the activity to the audio cache service. On connect it stores the service, sets
 * mIsCacheBound and asks the service to load its cache file; disconnect only clears the flag.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class ScreenCacheConnection implements ServiceConnection {
    final Audio130842 activity;

    ScreenCacheConnection(Audio130842 me) {
        activity = me;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder serviceBinder) {
        // The binder must be a ServiceBinder holding an AudioCacheService; any other type throws
        // ClassCastException here.
        AudioCacheService service = (AudioCacheService) ((ServiceBinder) serviceBinder).getService();
        activity.mCacheService = service;
        activity.mIsCacheBound = true;
        // Called only after mCacheService is assigned, since the request goes through that field.
        activity.mCacheService.requestCache("Audio130845_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // Disconnect clears the flag; mCacheService itself keeps its
        // reference.
        activity.mIsCacheBound = false;
    }
}
