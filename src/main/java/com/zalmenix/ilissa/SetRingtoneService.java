/*
 * Each request runs on the IntentService worker thread, one at a time, so the network read and the
 * file copy stay off the main thread. Results go out as broadcasts that are limited to this app's
 * package.
 */
package com.zalmenix.ilissa;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes a track the default ringtone, notification sound or alarm sound: it
 * copies the track into that type's sounds folder on external storage, adds it
 * to the media store and sets it with RingtoneManager. Answers with
 * RINGTONE_SET, or ERROR with the reason in ERROR_MESSAGE.
 */
public class SetRingtoneService extends IntentService {
    static final String AUDIO_ITEM = "com.zalmenix.ilissa.SetRingtoneService.AUDIO_ITEM";
    static final String AUDIO_FOLDER = "com.zalmenix.ilissa.SetRingtoneService.AUDIO_FOLDER";
    static final String RINGTONE_TYPE = "com.zalmenix.ilissa.SetRingtoneService.RINGTONE_TYPE";
    static final String RINGTONE_SET = "com.zalmenix.ilissa.SetRingtoneService.RINGTONE_SET";
    static final String ERROR = "com.zalmenix.ilissa.SetRingtoneService.ERROR";
    static final String ERROR_MESSAGE = "com.zalmenix.ilissa.SetRingtoneService.ERROR_MESSAGE";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
        String folder = intent.getStringExtra(AUDIO_FOLDER);
        // Without a type extra, the track becomes the phone ringtone.
        int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Live streams are refused before anything is opened or copied.
        if (item.getType().isLiveStream()) {
            broadcastError(getString(R.string.error_sound_live_stream));
        } else {
            try {
                Uri uri = store(item, folder, type);
                // A null address means the media store did not accept the entry.
                if (null == uri) {
                    broadcastError(getString(R.string.error_sound_not_stored));
                } else {
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                    broadcast(new Intent(RINGTONE_SET));
                }
            } catch (Exception e) {
                // String.valueOf turns a missing message into the text "null", so ERROR_MESSAGE is
                // never absent.
                broadcastError(String.valueOf(e.getMessage()));
            }
        }
    }

    /**
     * Copies an asset or a download into the sounds folder of the type and adds it
     * to the media store. Returns its media store address, or null when it was not added.
     */
    private Uri store(AudioItem item, String folder, int type) throws IOException {
        String uri = item.getUri();
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(null == folder || 0 == folder.length() ? uri : folder + "/" + uri);
        } else {
            in = new URL(uri).openStream();
        }
        // Alarm goes to the alarms folder and notification to the notifications folder. Every
        // other type value goes to the ringtones folder.
        String sounds = RingtoneManager.TYPE_ALARM == type ? Environment.DIRECTORY_ALARMS
                : RingtoneManager.TYPE_NOTIFICATION == type ? Environment.DIRECTORY_NOTIFICATIONS
                        : Environment.DIRECTORY_RINGTONES;
        // The file keeps the last path segment of the track's uri, so "a/b/bell.mp3" is stored as
        // "bell.mp3".
        String name = Uri.parse(uri).getLastPathSegment();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
        // The MIME type is always audio/mpeg, whatever the source file holds.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        // Exactly one of these flags is true, or none if type is some other value.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE == type);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION == type);
        values.put(MediaStore.Audio.Media.IS_ALARM, RingtoneManager.TYPE_ALARM == type);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        Uri stored;
        OutputStream out;
        // From API 29, the media store entry is inserted first and the file is written through its
        // content URI. If the insert fails, out stays null.
        if (Build.VERSION.SDK_INT >= 29) {
            // Since Android 10 the media store writes the file into the folder it is given.
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, sounds);
            stored = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            out = null != stored ? getContentResolver().openOutputStream(stored) : null;
        } else {
            // Before API 29, the file is written directly into the public folder, and its path is
            // recorded in DATA.
            File dir = Environment.getExternalStoragePublicDirectory(sounds);
            dir.mkdirs();
            File file = new File(dir, name);
            values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
            out = new FileOutputStream(file);
            stored = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        try {
            byte[] buffer = new byte[8192];
            // With a null out, nothing is copied, but in is still closed in the finally block.
            for (int n = in.read(buffer); null != out && n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            if (null != out) {
                out.close();
            }
        }
        return stored;
    }

    private void broadcastError(String message) {
        broadcast(new Intent(ERROR).putExtra(ERROR_MESSAGE, message));
    }

    private void broadcast(Intent intent) {
        // Every category on an intent must appear in a receiver's filter, so receivers must list
        // the default category.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Restricting the intent to this package keeps the broadcast inside the app.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
