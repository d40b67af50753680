/*
 * streamUri and errorCode are written in doInBackground and read in onPostExecute, which AsyncTask
 * runs afterwards on the main thread. Each instance therefore serves one request. Cancelling drops
 * the listener, so a late result goes nowhere.
 */
package com.zalmenix.ilissa;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * Fetches a live stream's server status off the main thread: the SHOUTcast status page 7.html at
 * the root of the stream's server, one line "currentlisteners,streamstatus,peaklisteners,
 * maxlisteners,uniquelisteners,bitrate,songtitle". Delivers it unless cancelled; on failure the
 * listener gets onError(streamUri, code) and then TrackMetadata.empty(), so the screen still
 * swaps its progress dialog for the info dialog.
 */
final class ShoutcastMetadataTask extends AsyncTask<String, Void, TrackMetadata> implements BackgroundTask {
    /** No status page: the connection failed or the server answered with an error. */
    static final int ERROR_CONNECTION = -1;
    /** The page could not be read in time; a later try may work. */
    static final int ERROR_IO = -2;
    /** The page is not a 7.html status line. */
    static final int ERROR_FORMAT = -3;

    /**
     * Used for both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private LoadListener listener;
    private String streamUri;
    /**
     * Meaningful only when doInBackground returns null.
     */
    private int errorCode;

    ShoutcastMetadataTask(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... params) {
        streamUri = params[0];
        String body;
        HttpURLConnection connection = null;
        try {
            // The stream's own path (e.g. "/;stream.mp3") is dropped: the page is at the root.
            Uri stream = Uri.parse(streamUri);
            // getPort gives -1 when the address names no port, and URL treats -1 as the scheme's
            // default port. A stream on port 8000 with path "/;stream.mp3" gives the same host and
            // port with path "/7.html".
            URL url = new URL(stream.getScheme(), stream.getHost(), stream.getPort(), "/7.html");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // The server streams audio to agents that are not browsers.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            // Any status other than 200 counts as a connection error. An IOException thrown by
            // getResponseCode is caught below.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = ERROR_CONNECTION;
                return null;
            }
            StringBuilder page = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined with no separator, since the page is expected to hold a
                    // single line.
                    page.append(line);
                }
            } finally {
                reader.close();
            }
            body = page.toString();
        } catch (SocketTimeoutException e) {
            errorCode = ERROR_IO;
            return null;
        } catch (IOException e) {
            errorCode = ERROR_CONNECTION;
            return null;
        } finally {
            // Disconnects on every path, including the early return for a bad status.
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Tags dropped and entities decoded; the song title may itself hold commas.
        String[] fields = Html.fromHtml(body).toString().trim().split(",", 7);
        if (fields.length < 7) {
            errorCode = ERROR_FORMAT;
            return null;
        }
        try {
            // The six numbers are passed in page order, each trimmed. One non-numeric field makes
            // the whole line a format error.
            return new TrackMetadata(Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            errorCode = ERROR_FORMAT;
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        // A task that was cancelled while running still reaches onPostExecute's check, and
        // delivers nothing.
        if (!isCancelled() && listener != null) {
            if (metadata == null) {
                listener.onError(streamUri, errorCode);
                // onError comes first, then onLoaded with the shared empty metadata, so the
                // listener always receives onLoaded.
                metadata = TrackMetadata.empty();
            }
            listener.onLoaded(metadata);
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }
}
