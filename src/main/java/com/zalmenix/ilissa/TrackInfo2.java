package com.zalmenix.ilissa;

/**
 * The tags read from a track file; missing tags are "". Built by MetadataBuilder.
 */
final class TrackInfo2 {
    private static final TrackInfo2 EMPTY = new TrackInfo2("", "", "", "", "", "");

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;

    TrackInfo2(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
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
