/*
 * Reads a track's tags on an AsyncTask background thread from the first AssetFileDescriptor passed
 * to execute. It then delivers a TrackInfo2 to the listener on the main thread. If the descriptor
 * is null or reading fails, the result is TrackInfo2.empty(). Cancelling the task drops the
 * listener, so no result is delivered afterwards.
 */
package com.zalmenix.ilissa;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataLoader extends AsyncTask<AssetFileDescriptor, Void, TrackInfo2>
        implements BackgroundTask {

    /**
     * This field is not final because onCancelled clears it.
     */
    private TrackInfoListener listener;

    public MetadataLoader(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo2 doInBackground(AssetFileDescriptor... params) {
        if (params[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor afd = params[0];
                // The offset and length limit reading to this asset's slice of the descriptor.
                retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                return readTags(retriever);
            } catch (IllegalArgumentException exception) {
                exception.printStackTrace();
            } catch (RuntimeException exception) {
                exception.printStackTrace();
            } finally {
                // Runs on every path, including the successful return, so the retriever is always
                // released. Since API 29 release() declares IOException.
                try {
                    retriever.release();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }
        }

        return TrackInfo2.empty();
    }

    /** The tags of the retriever's data source; the album artist stands in for a missing artist. */
    static TrackInfo2 readTags(MediaMetadataRetriever retriever) {
        // If the artist tag is null, the album-artist tag is used. For example, a file with only
        // an album artist gets that name as its artist. The artist key is read twice when it is
        // present. The duration is passed through as the retriever's string.
        return new MetadataBuilder()
                .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                .artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ?
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) :
                        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                .build();
    }

    @Override
    protected void onPostExecute(TrackInfo2 trackInfo) {
        // AsyncTask calls onCancelled instead of this method after a cancel, but the isCancelled
        // check and the listener null check also guard a late call.
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo(trackInfo);
        }
    }


    @Override
    protected void onCancelled() {
        listener = null;
    }
}
