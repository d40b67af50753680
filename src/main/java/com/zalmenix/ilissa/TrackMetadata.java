/*
 * Holds one immutable snapshot of a stream server's status: the constructor sets six counts and a
 * song title once, and the getters only read them back. The shared EMPTY instance stands for "no
 * status", and callers tell it apart by reference rather than by comparing its values.
 */
package com.zalmenix.ilissa;

/**
 * The status of a live stream's SHOUTcast server, as its 7.html page gives it.
 */
final class TrackMetadata {
    /**
     * Every count is 0, so getStatus reports it as offline. A real reading with the very same
     * values is still a different object, so it is never mistaken for this one.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Values are stored as given, with no range checks. The title is not checked for null, so
     * getSongTitle's never-null rule holds only if callers never pass null.
     */
    TrackMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The shared "no status" instance; the screens compare against it by identity. */
    static TrackMetadata empty() {
        return EMPTY;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    /** 0 when the server has no source (offline). */
    int getStatus() {
        return status;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    /** In kbps. */
    int getBitrate() {
        return bitrate;
    }

    /** Never null; "" when no song is playing. */
    String getSongTitle() {
        return songTitle;
    }
}
