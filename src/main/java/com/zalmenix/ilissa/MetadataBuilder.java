/*
 * Collects tags through a fluent chain: artist, album and year start as empty strings, and any
 * null tag is stored as empty, so build never passes null into TrackInfo2.
 */
package com.zalmenix.ilissa;

/**
 * Collects the tags read by a MediaMetadataRetriever (null when missing) into a TrackInfo2.
 */
final class MetadataBuilder {
    private String artist = "";
    private String album = "";
    private String year = "";

    /** Not kept: the dialog shows the track's own title. */
    MetadataBuilder title(String value) {
        return this;
    }

    MetadataBuilder artist(String value) {
        artist = orEmpty(value);
        return this;
    }

    MetadataBuilder album(String value) {
        album = orEmpty(value);
        return this;
    }

    MetadataBuilder year(String value) {
        year = orEmpty(value);
        return this;
    }

    /** Not kept: no screen shows it. */
    MetadataBuilder duration(String value) {
        return this;
    }

    /** Not kept: no screen shows it. */
    MetadataBuilder genre(String value) {
        return this;
    }

    /**
     * Can be called at any point in the chain; tags that were never set stay empty.
     */
    TrackInfo2 build() {
        return new TrackInfo2(artist, album, year);
    }

    /**
     * Maps a missing tag to the empty string, so artist(null) leaves artist empty rather than
     * null.
     */
    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
