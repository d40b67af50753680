/*
 * Holds a parser plus title, artist, album and genre strings, which start empty, and an untyped
 * item list. Only the byte constructor, which ignores its byte, can be called outside the class.
 */
package com.zalmenix.ilissa;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
    final TrackInfoParser parser;

    private TrackInfo(TrackInfoParser parser) {
        this.parser = parser;
        title = "";
        artist = "";
        album = "";
        genre = "";
        items = new ArrayList();
    }

    TrackInfo(TrackInfoParser parser, byte b) {
        this(parser);
    }

    String title;

    String artist;

    String album;

    String genre;

    List items;

}
