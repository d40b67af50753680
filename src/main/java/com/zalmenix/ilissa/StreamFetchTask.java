/*
 * The retriever reads over the network inside doInBackground and is released on every path.
 * Cancelling drops the listener, so onPostExecute then delivers nothing.
 */
package com.zalmenix.ilissa;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a track at a web address off the main thread, as MetadataLoader does for an
 * asset, and delivers them unless cancelled; TrackInfo2.empty() when they cannot be read.
 */
final class StreamFetchTask extends AsyncTask<String, Void, TrackInfo2> implements BackgroundTask {

    private TrackInfoListener listener;

    StreamFetchTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo2 doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map means the request goes out with no extra headers.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return MetadataLoader.readTags(retriever);
        } catch (RuntimeException exception) {
            exception.printStackTrace();
            return TrackInfo2.empty();
        } finally {
            try {
                // release is declared to throw IOException. A failure there is only logged, and
                // the result already chosen stands.
                retriever.release();
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo2 info) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(info);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
