package com.zalmenix.ilissa;

/**
 * Collects the tags read by a MediaMetadataRetriever (null when missing) into a TrackInfo2.
 */
final class MetadataBuilder {
    private String title = "";
    private String artist = "";
    private String album = "";
    private String year = "";
    private String duration = "";
    private String genre = "";

    MetadataBuilder title(String value) {
        title = orEmpty(value);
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

    MetadataBuilder duration(String value) {
        duration = orEmpty(value);
        return this;
    }

    MetadataBuilder genre(String value) {
        genre = orEmpty(value);
        return this;
    }

    TrackInfo2 build() {
        return new TrackInfo2(title, artist, album, year, duration, genre);
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }
}
