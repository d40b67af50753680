/*
 * Runs on the IntentService worker thread, one request at a time, so file reads never block the
 * main thread. Each reply echoes FILENAME, so a receiver can tell which request it answers.
 */
package com.zalmenix.ilissa;

import android.app.IntentService;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.HashMap;

/**
 * Reads the AudioCacheMap saved by AudioCacheSaver in the app's file FILENAME and broadcasts it
 * as LOADED; with no such file yet, LOADED carries a new empty map. A file that cannot be read
 * is broadcast as ERROR.
 */
public class AudioCacheLoader extends IntentService {

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.zalmenix.ilissa.extra.FILENAME");
        Intent reply = new Intent();
        reply.addCategory("android.intent.category.DEFAULT");
        reply.putExtra("com.zalmenix.ilissa.extra.FILENAME", fileName);
        AudioCacheMap map = new AudioCacheMap();
        try {
            // openFileInput throws FileNotFoundException for a missing file before any stream
            // exists, which is why that case is caught apart from read errors.
            ObjectInputStream in = new ObjectInputStream(openFileInput(fileName));
            try {
                // The file holds only the items HashMap, in the form AudioCacheSaver writes it.
                // Any other class or unreadable content throws and is reported as ERROR.
                map.items = (HashMap<String, CacheItem>) in.readObject();
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            // nothing saved yet: the new map stays empty
        } catch (Exception e) {
            // ERROR carries only FILENAME, no map, and the return keeps LOADED from also being
            // sent.
            reply.setAction("com.zalmenix.ilissa.AudioCacheLoader.broadcast.ERROR");
            sendBroadcast(reply);
            return;
        }
        reply.setAction("com.zalmenix.ilissa.AudioCacheLoader.broadcast.LOADED");
        reply.putExtra("com.zalmenix.ilissa.extra.AUDIO_CACHE", map);
        sendBroadcast(reply);
    }
}
