/*
 * Every field is final and has no setter, which lets one empty instance be shared by every caller.
 */
package com.zalmenix.ilissa;

/**
 * The tags of a track file that the Track Info dialog shows; missing tags are "". Built by
 * MetadataBuilder.
 */
final class TrackInfo2 {
    /**
     * empty() always returns this same object, so callers may compare against it by identity.
     */
    private static final TrackInfo2 EMPTY = new TrackInfo2("", "", "");

    private final String artist;
    private final String album;
    private final String year;

    /**
     * No null check is made, so nulls passed here are returned as they are.
     */
    TrackInfo2(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }

    /** The shared instance with no tags, returned when a read fails. */
    static TrackInfo2 empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
