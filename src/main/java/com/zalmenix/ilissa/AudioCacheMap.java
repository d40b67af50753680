/*
 * Keeps all cache state in one HashMap keyed by track uri. Reads go through getItem, which returns
 * a fresh empty CacheItem for an unknown uri without storing it. Every setter goes through item(),
 * which creates and stores the entry first. Only setStatus and setProgressStatus notify the
 * listener. Parcelling writes the items map as one Serializable, so a copy received from an intent
 * has no listener.
 */
package com.zalmenix.ilissa;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;

/**
 * The AudioCache kept by AudioCacheService: a map from track uri to CacheItem. It travels to
 * AudioCacheSaver and back from AudioCacheLoader as an intent extra, and its items are saved as a
 * serialized HashMap; the listener is not part of either.
 */
public class AudioCacheMap implements AudioCache, Parcelable {
    /**
     * The setters store entries in EMPTY as they would in any map, so it stays empty only while
     * nothing writes to it.
     */
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Package-visible so that AudioCacheLoader and the CREATOR can replace it whole with a
     * deserialized map.
     */
    HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
    private AudioCacheListener listener;

    public AudioCacheMap() {
    }

    /** The entry of uri, created when there is none yet. */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            items.put(uri, item);
        }
        return item;
    }

    @Override
    public CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        // The empty item is not stored, so repeated lookups of an unknown uri leave the map
        // unchanged and containsItem false.
        return (item != null ? item : CacheItem.empty());
    }

    /** The app's own folder on external storage, so the files need no permission to be written. */
    @Override
    public String getCachePath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.zalmenix.ilissa/cache").getPath();
    }

    @Override
    public boolean containsItem(String uri) {
        return items.containsKey(uri);
    }

    @Override
    public void setListener(AudioCacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String uri, int progress) {
        item(uri).progress = progress;
    }

    @Override
    public void setProgressStatus(String uri, int progress, CacheState status) {
        item(uri).progress = progress;
        // Progress is set first, so a listener reading the entry during onStatusChanged already
        // sees the new position.
        setStatus(uri, status);
    }

    @Override
    public boolean isCached(String uri) {
        return getItem(uri).complete;
    }

    @Override
    public void setStatus(String uri, CacheState status) {
        item(uri).state = status;
        // The entry is updated before the listener is called. With no listener, the state still
        // changes.
        if (listener != null) {
            listener.onStatusChanged(uri, status);
        }
    }

    @Override
    public CacheState getStatus(String uri) {
        return getItem(uri).state;
    }

    @Override
    public void setPath(String uri, String path) {
        item(uri).path = path;
    }

    @Override
    public void setComplete(String uri, boolean complete) {
        item(uri).complete = complete;
    }

    @Override
    public String getPath(String uri) {
        return getItem(uri).path;
    }

    @Override
    public String getTempPath(String uri) {
        String path = getPath(uri);
        // No entry, or an empty path, gives "" rather than ".tmp". For example, "/x/a.mp3" gives
        // "/x/a.mp3.tmp", the same name FileDownloader writes to.
        return (path.length() > 0 ? path + ".tmp" : "");
    }

    /** The uri's hash keeps files of the same name from different places apart. */
    @Override
    public String createPath(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        return new File(getCachePath(), Integer.toHexString(uri.hashCode()) + "_" + name).getPath();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the items are written; the listener stays with the sender.
        dest.writeSerializable(items);
    }

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            map.items = (HashMap<String, CacheItem>) in.readSerializable();
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };
}
