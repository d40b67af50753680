/*
 * Counterpart of AudioCacheLoader: both use the FILENAME extra and the same serialized HashMap
 * form, so the loader can read back whatever this writes. The reply starts as SAVED and its action
 * switches to ERROR on failure. Exactly one broadcast goes out per request, carrying FILENAME
 * either way.
 */
package com.zalmenix.ilissa;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes the items of the AUDIO_CACHE map to the app's file FILENAME, where AudioCacheLoader reads it, and
 * broadcasts SAVED, or ERROR when it cannot be written.
 */
public class AudioCacheSaver extends IntentService {

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
        AudioCacheMap map = (AudioCacheMap) intent.getParcelableExtra("com.zalmenix.ilissa.extra.AUDIO_CACHE");
        Intent reply = new Intent("com.zalmenix.ilissa.AudioCacheSaver.broadcast.SAVED");
        reply.addCategory("android.intent.category.DEFAULT");
        reply.putExtra("com.zalmenix.ilissa.extra.FILENAME", fileName);
        try {
            // MODE_PRIVATE without append replaces any earlier file, so each save holds the whole
            // map rather than an addition.
            ObjectOutputStream out = new ObjectOutputStream(openFileOutput(fileName, Context.MODE_PRIVATE));
            try {
                out.writeObject(map.items);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            reply.setAction("com.zalmenix.ilissa.AudioCacheSaver.broadcast.ERROR");
        }
        sendBroadcast(reply);
    }
}
