/*
 * Pairs a fixed identity (id and metadata) with a mutable cursor, play order, repeat mode and
 * player state. next and previous move currentIndex along getOrder's index list, which is 0 to n-1
 * for SEQUENTIAL and a cached shuffled list for SHUFFLE. matches compares only ids, so a loaded or
 * expanded copy counts as the same playlist. The track list is kept by reference, and nothing here
 * locks.
 */
package com.zalmenix.ilissa;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of a channel with a cursor, play order and repeat mode. One object is shared by
 * reference between the screen, its playlist manager and AudioService.
 */
public class Playlist {
    private final String id;
    private final String title;
    private final String description;
    private final String image;
    private final long created;
    private final long modified;
    private final int version;
    private final List<AudioItem> tracks;
    /**
     * -1 means there is no current track; getItem and getCurrentItem then return null.
     */
    private int currentIndex = -1;
    private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private PlayerState playerState = PlayerState.Stopped;
    // Track indexes in shuffled order; made on the first need after SHUFFLE is set.
    private List<Integer> order;

    Playlist(String id, String title, String description, String image, long created,
            long modified, int version, List<AudioItem> tracks) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.image = image;
        this.created = created;
        this.modified = modified;
        this.version = version;
        // The caller's list is kept as is, not copied, so later changes to it show up here.
        this.tracks = tracks;
    }

    /**
     * Whether the channel's track arrays must go through the playlist manager: true when a track
     * is on the network. A list of assets only is built at once.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        // Counts rows from the files array and indexes types with it, so types must be at least as
        // long as files; for example, with three files whose second type is not local, it returns
        // true at i = 1 without reading the third.
        int count = resources.getStringArray(filesResId).length;
        for (int i = 0; i < count; i++) {
            if (!TrackType.parse(types[i]).isLocal()) {
                return true;
            }
        }
        return false;
    }

    /** Nothing to bring up to date: a playlist is shared by reference. */
    static void sync() {
    }

    /** Same playlist, possibly another copy of it (a loaded or expanded one): same id. */
    boolean matches(Playlist other) {
        // Tracks, order and cursor may all differ. A null other gives false, and this id must be
        // non-null or equals throws.
        return other != null && id.equals(other.id);
    }

    /**
     * Reference identity, unlike matches, which accepts any copy with the same id.
     */
    boolean isSameObject(Object other) {
        return this == other;
    }

    /** Same playlist played in the same order. */
    boolean hasSameOrder(Playlist other) {
        // In SHUFFLE both shuffled lists must match element by element; calling this builds either
        // list if it is not made yet, which fixes that playlist's random order.
        return matches(other) && playOrder == other.playOrder
                && (playOrder != PlayOrder.SHUFFLE || getOrder().equals(other.getOrder()));
    }

    int size() {
        return tracks.size();
    }

    /** The item at index, or null for an index out of range. */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    String getTrackUri(int index) {
        // An out-of-range index makes getItem return null, so this throws NullPointerException.
        return getItem(index).getUri();
    }

    int indexOf(AudioItem item) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).matches(item)) {
                return i;
            }
        }
        return -1;
    }

    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            // Exact string equality; the first track with that URI wins, and -1 means none.
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** The index of the current track, -1 for none. */
    int getCurrentIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        // No range check is made: an out-of-range value makes getCurrentItem return null, and next
        // or previous then treat it as no current track.
        currentIndex = index;
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Moves the cursor to the next track in play order. Past the last one it wraps to the first
     * under ALL_TRACKS, and otherwise stays. With no current track it goes to the first.
     */
    void next(AdvanceReason reason) {
        List<Integer> order = getOrder();
        if (order.isEmpty()) {
            // An empty playlist leaves currentIndex unchanged.
            return;
        }
        // Example with order [0,1,2]: currentIndex 1 gives position 2 and track 2; currentIndex 2
        // gives position 3, which wraps to 0 under ALL_TRACKS or falls back to 2; -1 gives
        // position 0. reason is not read.
        int position = order.indexOf(currentIndex) + 1;
        if (position == order.size()) {
            position = repeatMode == RepeatMode.ALL_TRACKS ? 0 : position - 1;
        }
        currentIndex = order.get(position);
    }

    /**
     * Moves the cursor to the previous track in play order. Before the first one it wraps to the
     * last under ALL_TRACKS, and otherwise stays. With no current track it goes to the first.
     */
    void previous() {
        List<Integer> order = getOrder();
        if (order.isEmpty()) {
            return;
        }
        // Example with order [0,1,2]: currentIndex 1 gives 0; 0 gives 2 under ALL_TRACKS and stays
        // 0 otherwise; -1 gives 0.
        int position = order.indexOf(currentIndex);
        if (position == -1) {
            position = 0;
        } else if (position > 0) {
            position--;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            position = order.size() - 1;
        }
        currentIndex = order.get(position);
    }

    /** Track indexes in play order. */
    private List<Integer> getOrder() {
        // A SHUFFLE order is built once and reused, so next and previous walk a stable sequence;
        // SEQUENTIAL builds a fresh list on each call and never caches it.
        if (playOrder == PlayOrder.SHUFFLE && order != null) {
            return order;
        }
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < tracks.size(); i++) {
            indexes.add(i);
        }
        if (playOrder == PlayOrder.SHUFFLE) {
            // Collections.shuffle uses its own default random source, so each new order is
            // independent of the last.
            Collections.shuffle(indexes);
            order = indexes;
        }
        return indexes;
    }

    /** Makes a new random order, used while the play order is SHUFFLE. */
    void shuffle() {
        // Clearing first forces getOrder to build a new list; under SEQUENTIAL nothing is cached
        // and order stays null.
        order = null;
        getOrder();
    }

    void setPlayOrder(PlayOrder playOrder) {
        // The cached order is not cleared here, so switching back to SHUFFLE reuses the earlier
        // order unless shuffle is called.
        this.playOrder = playOrder;
    }

    PlayOrder getPlayOrder() {
        return playOrder;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    RepeatMode getRepeatMode() {
        return repeatMode;
    }

    void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    PlayerState getPlayerState() {
        return playerState;
    }

    /** The path the playlist was built with, for example "Audio130842/playlist_590367_607999_130842". */
    String getId() {
        return id;
    }

    String getTitle() {
        return title;
    }

    /** The asset folder: the id's part before its last "/", or "" when it has none. */
    String getFolder() {
        int slash = id.lastIndexOf('/');
        // Example: "a/b/c" gives "a/b"; "/x" gives "" because the slash must lie past the first
        // character.
        return slash > 0 ? id.substring(0, slash) : "";
    }

    String getDescription() {
        return description;
    }

    String getImage() {
        return image;
    }

    long getCreated() {
        return created;
    }

    long getModified() {
        return modified;
    }

    int getVersion() {
        return version;
    }

    List<AudioItem> getTracks() {
        // Returns the live list, so a caller's changes alter this playlist.
        return tracks;
    }
}
