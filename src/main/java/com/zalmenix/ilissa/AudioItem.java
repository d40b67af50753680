/*
 * Immutable value for one track. Identity is the uri plus the TrackType; title and description are
 * for display only. The type answers the behaviour questions: asset, link (not local) and
 * cacheable (FILE only). The four fields go into a Parcel in a fixed order, with the type as its
 * enum name, and the creator reads them back in that order.
 */
package com.zalmenix.ilissa;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: a row of the four track arrays. Parcelable, so the screens can keep it
 * in their saved state and hand it to SetRingtoneService.
 */
public class AudioItem implements Parcelable {
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.FILE);

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType type;

    AudioItem(String uri, String title, String description, TrackType type) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    /** The item that stands for "no item"; it matches no track. */
    static AudioItem empty() {
        return EMPTY;
    }

    /** Whether a and b are the same track; false when either is null. */
    static boolean sameTrack(AudioItem a, AudioItem b) {
        // A null a short-circuits before matches is called, and matches itself returns false for a
        // null b.
        return a != null && a.matches(b);
    }

    /** Same track: same address and same kind. */
    boolean matches(AudioItem other) {
        // Title and description are ignored: the same uri with another title still matches, but
        // the same uri as ASSET and as FILE do not.
        return other != null && uri.equals(other.uri) && type == other.type;
    }

    /** The stream or file address, or the asset's file name in the playlist's folder. */
    String getUri() {
        return uri;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    // The share text's tags: the track arrays carry none, so they are unknown (null).
    String getAlbum() {
        return null;
    }

    String getYear() {
        return null;
    }

    String getArtist() {
        return null;
    }

    TrackType getType() {
        return type;
    }

    boolean isAsset() {
        return type == TrackType.ASSET;
    }

    /** True when the uri is a web address, which the share text then carries. */
    boolean isLink() {
        return !type.isLocal();
    }

    /** True for a file that can be downloaded into the cache. */
    boolean isCacheable() {
        return type == TrackType.FILE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(uri);
        out.writeString(title);
        out.writeString(description);
        // The type travels as its name, so valueOf in the creator needs that constant to exist
        // when reading.
        out.writeString(type.name());
    }

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the three readString calls take uri,
            // title and description in the order writeToParcel wrote them.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };
}
