/*
 * Turns a Playlist and its AudioItems into one JSON object in app-private storage, and rebuilds
 * them from it. A saving instance is built with the playlist and calls save. A loading instance is
 * built empty, calls load, checks the state, and then calls getPlaylist, which parses the JSON
 * that load kept. state moves from PENDING to RUNNING and then to DONE or FAILED. It is volatile,
 * so a CANCELLED value set on another thread is seen by the read loop and by finish.
 */
package com.zalmenix.ilissa;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a playlist to an app-private JSON file and reads it back. A load first reads the file and
 * its save time (timestamp); getPlaylist then makes the playlist from it. The manager marks a job
 * cancelled from the main thread by setting state.
 */
class PlaylistStorage {
    /** When the file read by load was saved, in milliseconds since the epoch. */
    volatile long timestamp;
    /**
     * Starts as PENDING. Only load and save move it on, and finish never overwrites CANCELLED or
     * FAILED.
     */
    volatile JobState state = JobState.PENDING;
    private Playlist playlist;
    /**
     * Set only when load parses the file. getPlaylist needs it, so getPlaylist must follow a load
     * that was neither cancelled nor failed.
     */
    private JSONObject json;

    /**
     * Used for loading. playlist stays null here, so save must not be called on this instance.
     */
    PlaylistStorage() {
    }

    /**
     * Used for saving. The playlist is kept by reference and is read only when save runs.
     */
    PlaylistStorage(Playlist playlist) {
        this.playlist = playlist;
    }

    /**
     * Reads the file. A missing file throws FileNotFoundException; a file that is not a saved
     * playlist makes hasFailed() true.
     */
    void load(Context context, String filename) throws IOException {
        // Set before the file is opened, so if opening or reading throws, the exception propagates
        // and state stays RUNNING.
        state = JobState.RUNNING;
        StringBuilder text = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.openFileInput(filename), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Cancellation is checked once per line. Returning here leaves json unset and
                // state CANCELLED, and the finally block still closes the reader.
                if (state == JobState.CANCELLED) {
                    return;
                }
                // readLine strips line endings, so '\n' is added back to keep lines apart in the
                // parsed text.
                text.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        try {
            json = new JSONObject(text.toString());
            // A file without a numeric timestamp counts as not a saved playlist, the same as
            // broken JSON.
            timestamp = json.getLong("timestamp");
        } catch (JSONException e) {
            state = JobState.FAILED;
            return;
        }
        finish();
    }

    /** The playlist read by load. */
    Playlist getPlaylist(Context context) throws IOException {
        try {
            // A missing or mistyped required key, such as id or version or a track's uri, ends
            // here as an IOException.
            JSONArray items = json.getJSONArray("tracks");
            List<AudioItem> tracks = new ArrayList<AudioItem>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                // optString with a null fallback gives null for an absent key, which is how save
                // records a null title or description.
                tracks.add(new AudioItem(o.getString("uri"), o.optString("title", null),
                        o.optString("description", null), TrackType.valueOf(o.getString("type"))));
            }
            return new Playlist(json.getString("id"), json.optString("title", null),
                    json.optString("description", null), json.optString("image", null),
                    json.getLong("created"), json.getLong("modified"), json.getInt("version"), tracks);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** Writes the playlist given to the constructor, stamped with the time now. */
    void save(Context context, String filename) throws IOException {
        state = JobState.RUNNING;
        // The time is taken before the JSON is built, so the file's timestamp field matches this
        // field. The field is set even if the write later fails.
        timestamp = System.currentTimeMillis();
        String text;
        try {
            JSONArray items = new JSONArray();
            for (AudioItem item : playlist.getTracks()) {
                // JSONObject.put with a null value drops the key, so null fields are simply absent
                // from the file.
                items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                        .put("description", item.getDescription()).put("type", item.getType().name()));
            }
            text = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
                    .put("title", playlist.getTitle()).put("description", playlist.getDescription())
                    .put("image", playlist.getImage()).put("created", playlist.getCreated())
                    .put("modified", playlist.getModified()).put("version", playlist.getVersion())
                    .put("tracks", items).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any file of that name. The text is fully built first, so a JSON
        // error throws before the old file is touched.
        Writer writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
        // A cancel during save does not stop the write. It only keeps state CANCELLED instead of
        // DONE.
        finish();
    }

    /** Ends a running job as done, unless it was cancelled meanwhile. */
    private void finish() {
        if (state == JobState.RUNNING) {
            state = JobState.DONE;
        }
    }

    boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    boolean hasFailed() {
        return state == JobState.FAILED;
    }

    boolean isPending() {
        return state == JobState.PENDING;
    }

    boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
