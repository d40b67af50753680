/*
 * Binds the audio cache service for Audio130989. On connect it stores the service and sets the
 * bound flag. It then requests the "Audio130989_cache.dat" cache through the stored field, so the
 * field must be assigned first. Disconnect only clears the flag.
 */
package com.zalmenix.ilissa;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {

    final Audio130989 audio;

    AudioCacheServiceConnection(Audio130989 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;

        audio.audioCacheService.requestCache("Audio130989_cache.dat");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;
    }
}
