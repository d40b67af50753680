package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

    final Audio130836 audio;

    AudioCacheServiceConnection(Audio130836 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        // Same ServiceBinder cast as the audio connection; another binder type throws.
        audio.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;

        // The cache is requested under a fixed file name as soon as binding completes.
        audio.cacheService.requestCache("Audio130836_cache.dat");
        Audio130836.access$4800();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
        Audio130836.access$7800(audio);
        Audio130836.access$4800();
    }
}
