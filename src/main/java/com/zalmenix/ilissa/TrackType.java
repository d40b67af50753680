/*
 * Names the three kinds of track and maps a track_types name to one of them, ignoring case, with
 * FILE as the fallback. The two predicates let callers ask about a stream or an asset without
 * comparing constants.
 */
package com.zalmenix.ilissa;

/**
 * Kind of a track, named in lower case in the R.array.Audio13xxxx_track_types rows: a live stream
 * and a downloadable file are at a web address, an asset is shipped in the app under the
 * playlist's folder.
 */
enum TrackType {
    STREAM, FILE, ASSET;

    boolean isLiveStream() {
        return this == STREAM;
    }

    /** True when the track is in the app, so it is never downloaded. */
    boolean isLocal() {
        return this == ASSET;
    }

    /** The type named by a track_types row; an unknown name is a file. */
    static TrackType parse(String name) {
        for (TrackType type : values()) {
            // equalsIgnoreCase makes "stream", "Stream" and "STREAM" all give STREAM, and a null
            // name matches nothing.
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // So a misspelt row such as "strem", or a null name, becomes FILE.
        return FILE;
    }
}
