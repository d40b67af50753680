/*
 * An IntentService handles one intent at a time on its worker thread, so downloads queue and run
 * in order. Cancelling works across threads. onStartCommand adds the uri to a synchronized set on
 * the main thread, and the read loop removes it to stop. The queued CANCEL intent clears any
 * leftover mark when it is finally handled. Every outcome is a broadcast carrying FROM_URI,
 * TO_PATH and AUTOPLAY.
 */
package com.zalmenix.ilissa;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads FROM_URI over HTTP to TO_PATH, one file at a time, for AudioCacheService. The file is
 * written to TO_PATH + ".tmp" and renamed when complete, so TO_PATH only ever holds a whole file.
 * Broadcasts DOWNLOADING when the transfer starts, then DOWNLOADED, CANCELLED or ERROR.
 */
public class FileDownloader extends IntentService {
    static final String ACTION_CANCEL = "com.zalmenix.ilissa.FileDownloader.action.CANCEL";

    /** Uris asked to cancel; the download of such a uri stops at its next read. */
    private final Set<String> cancelled = Collections.synchronizedSet(new HashSet<String>());

    public FileDownloader() {
        super("FileDownloader");
    }

    /** CANCEL is noted here, on the main thread, because its queued intent waits behind the download. */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_CANCEL.equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI"));
        }
        // The super call still queues the CANCEL intent, which onHandleIntent later uses to clear
        // the mark.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String uri = intent.getStringExtra("com.zalmenix.ilissa.extra.FROM_URI");
        // A queued CANCEL only clears its mark. Otherwise a cancel for a uri that was not being
        // downloaded would stay in the set and stop that uri's next download at its first read.
        if (ACTION_CANCEL.equals(intent.getAction())) {
            // the download it was meant for has ended by now
            cancelled.remove(uri);
            return;
        }
        String path = intent.getStringExtra("com.zalmenix.ilissa.extra.TO_PATH");
        boolean autoPlay = intent.getBooleanExtra("com.zalmenix.ilissa.extra.AUTOPLAY", false);
        File file = new File(path);
        // DOWNLOADING goes out even when the file turns out to exist, so receivers always see it
        // before the final broadcast.
        broadcast("DOWNLOADING", uri, path, autoPlay, null);
        // An existing file counts as downloaded and nothing is fetched, unless OVERWRITE is set.
        if (file.exists() && !intent.getBooleanExtra("com.zalmenix.ilissa.extra.OVERWRITE", false)) {
            broadcast("DOWNLOADED", uri, path, autoPlay, null);
            return;
        }
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uri).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra("com.zalmenix.ilissa.extra.ACCEPT_HEADER"));
            int code = connection.getResponseCode();
            // Any status but 200 is an ERROR whose message is the code and the reason, for example
            // "404 Not Found".
            if (code != HttpURLConnection.HTTP_OK) {
                broadcast("ERROR", uri, path, autoPlay, code + " " + connection.getResponseMessage());
                return;
            }
            String type = connection.getContentType();
            ArrayList<String> unacceptable = intent.getStringArrayListExtra("com.zalmenix.ilissa.extra.UNACCEPTABLE_MIME_TYPES");
            // Parameters are dropped before the check, so "text/html; charset=utf-8" is compared
            // as "text/html". A response with no Content-Type is let through.
            if (type != null && unacceptable.contains(type.split(";")[0].trim())) {
                broadcast("ERROR", uri, path, autoPlay, getString(R.string.cache_unacceptable_type, type));
                return;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    // remove both tests and clears the mark, so one cancel stops one download. It
                    // is checked only after a read returns, so a stalled read delays it.
                    if (cancelled.remove(uri)) {
                        // Closed before the delete so that the partial temp file can be removed;
                        // the finally block closes it again.
                        out.close();
                        temp.delete();
                        broadcast("CANCELLED", uri, path, autoPlay, null);
                        return;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            // The rename is the only step that makes TO_PATH appear. A failed rename becomes an
            // IOException, so the catch deletes the temp file and reports ERROR.
            if (!temp.renameTo(file)) {
                throw new IOException(temp.getPath());
            }
            broadcast("DOWNLOADED", uri, path, autoPlay, null);
        } catch (IOException e) {
            // A failure at any step leaves no partial temp file behind; if none was created, the
            // delete does nothing.
            temp.delete();
            broadcast("ERROR", uri, path, autoPlay, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void broadcast(String what, String uri, String path, boolean autoPlay, String errorMessage) {
        // The outcome name completes the action that receivers filter on; for example, "ERROR"
        // gives com.zalmenix.ilissa.FileDownloader.broadcast.ERROR.
        Intent intent = new Intent("com.zalmenix.ilissa.FileDownloader.broadcast." + what);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra("com.zalmenix.ilissa.extra.FROM_URI", uri);
        intent.putExtra("com.zalmenix.ilissa.extra.TO_PATH", path);
        intent.putExtra("com.zalmenix.ilissa.extra.AUTOPLAY", autoPlay);
        // Only ERROR outcomes pass a message; the others pass null and carry no ERROR_MESSAGE
        // extra.
        if (errorMessage != null) {
            intent.putExtra("com.zalmenix.ilissa.extra.ERROR_MESSAGE", errorMessage);
        }
        sendBroadcast(intent);
    }
}
