/*
 * Gathers metadata through chained setters and tracks through withTracks and addTracks, then build
 * returns a Playlist that shares this object's track list. The volatile state moves from PENDING
 * to RUNNING on the first addTracks and to DONE in build, or to CANCELLED at any time through
 * cancel, which the loop checks before each row.
 */
package com.zalmenix.ilissa;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a new copy of a playlist, with the same id, from its metadata and tracks plus the rows of
 * the track arrays. Runs on the manager's worker thread; cancel() comes from the main thread.
 */
class PlaylistExpander {
    private final String id;
    private final String title;
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private String description;
    private String image;
    private long created;
    private long modified;
    private int version;
    /**
     * volatile, so a cancel from the main thread is seen by the worker's loop on its next check.
     */
    private volatile JobState state = JobState.PENDING;

    PlaylistExpander(String id, String title) {
        this.id = id;
        this.title = title;
    }

    PlaylistExpander withDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistExpander setImage(String image) {
        this.image = image;
        return this;
    }

    PlaylistExpander withCreated(long created) {
        this.created = created;
        return this;
    }

    PlaylistExpander withModified(long modified) {
        this.modified = modified;
        return this;
    }

    PlaylistExpander setVersion(int version) {
        this.version = version;
        return this;
    }

    PlaylistExpander withTracks(List<AudioItem> tracks) {
        this.tracks.addAll(tracks);
        return this;
    }

    /** Appends one track per row of the four parallel arrays, stopping when cancelled. */
    PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        // Only PENDING becomes RUNNING, so a cancelled job stays cancelled and its loop adds
        // nothing.
        if (state == JobState.PENDING) {
            state = JobState.RUNNING;
        }
        // Example: cancelling while row 5 of 10 is being added stops the loop before row 6, and
        // build then returns null instead of the partial list.
        for (int i = 0; i < files.length && state != JobState.CANCELLED; i++) {
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.parse(types[i])));
        }
        return this;
    }

    /** The expanded playlist, or null when cancelled. */
    Playlist build() {
        if (state == JobState.CANCELLED) {
            return null;
        }
        // DONE is set without requiring RUNNING, so build also works when addTracks was never
        // called.
        state = JobState.DONE;
        return new Playlist(id, title, description, image, created, modified, version, tracks);
    }

    void cancel() {
        state = JobState.CANCELLED;
    }

    boolean isCancelled() {
        return state == JobState.CANCELLED;
    }

    boolean isPending() {
        return state == JobState.PENDING;
    }

    boolean isRunning() {
        return state == JobState.RUNNING;
    }
}
