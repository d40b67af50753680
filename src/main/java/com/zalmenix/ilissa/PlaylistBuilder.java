/*
 * Collects an id, tracks from resource arrays, a play order and a repeat mode, then produces a
 * Playlist with null title, description and image, zero dates and version 0. The setters for
 * expand mode and owner accept values and drop them.
 */
package com.zalmenix.ilissa;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

/** Builds a channel's playlist on the screen, with its tracks when it needs no expanding. */
public class PlaylistBuilder {
    private final List<AudioItem> tracks = new ArrayList<AudioItem>();
    private String path;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    PlaylistBuilder(Context context) {
    }

    /** The playlist's id, whose folder part names the channel's asset folder. */
    PlaylistBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /** Adds one track per row of the four parallel track arrays. */
    PlaylistBuilder setTracks(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] types = resources.getStringArray(typesResId);
        // files sets the row count; each other array needs at least as many entries, or
        // ArrayIndexOutOfBoundsException is thrown.
        for (int i = 0; i < files.length; i++) {
            // Each call appends, so calling setTracks twice adds every row twice.
            tracks.add(new AudioItem(files[i], titles[i], descriptions[i], TrackType.parse(types[i])));
        }
        return this;
    }

    /** Expansion is the playlist manager's job; the mode is always AUTOMATIC and is not kept. */
    PlaylistBuilder setExpandMode(ExpandMode mode) {
        return this;
    }

    PlaylistBuilder setPlayOrder(PlayOrder playOrder) {
        this.playOrder = playOrder;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /** The owning activity's class name; nothing reads it back, so it is not kept. */
    PlaylistBuilder setOwner(String owner) {
        return this;
    }

    Playlist build() {
        // The builder's own list is handed over, so the playlist shares it with this builder. A
        // null path leaves the id null, which makes matches and getFolder throw.
        Playlist playlist = new Playlist(path, null, null, null, 0, 0, 0, tracks);
        playlist.setPlayOrder(playOrder);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }
}
