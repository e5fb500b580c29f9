/*
 * Holds cache state per uri in a HashMap. Reads go through getCacheItem and never add entries,
 * while every setter goes through entry. Only setStatus notifies the listener, and only when the
 * state really changes. writeToParcel and CREATOR define the layout that AudioCacheSaver stores
 * and AudioCacheLoader reads back: an entry count, then each uri followed by its CacheItem.
 */
package com.DraleRo.OumKalthoum;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache map of AudioCacheService: a CacheItem per uri. Setters create the entry. It travels
 * to AudioCacheSaver and back from AudioCacheLoader as a Parcelable; the listener stays behind.
 */
public final class AudioCacheMap implements PlaylistLoadTask, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // A count of zero or less yields an empty map; a key repeated in the parcel keeps the
            // last item read.
            for (int n = in.readInt(); n > 0; n--) {
                map.items.put(in.readString(), CacheItem.CREATOR.createFromParcel(in));
            }
            return map;
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    /**
     * The listener is not parcelled, so a map rebuilt by CREATOR has no listener until setListener
     * is called.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    /**
     * Get-or-create, so once any setter has run for a uri, hasItem(uri) is true.
     */
    private CacheItem entry(String uri) {
        CacheItem item = this.items.get(uri);
        if (item == null) {
            item = new CacheItem();
            this.items.put(uri, item);
        }
        return item;
    }

    @Override
    public final void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public final CacheItem getCacheItem(String uri) {
        // An unknown uri gets CacheItem.empty() without being added, so isCached, getStatus and
        // getFilePath can be asked about any uri.
        return hasItem(uri) ? this.items.get(uri) : CacheItem.empty();
    }

    @Override
    public final boolean hasItem(String uri) {
        return this.items.containsKey(uri);
    }

    @Override
    public final boolean isCached(String uri) {
        return getCacheItem(uri).cached;
    }

    @Override
    public final CacheState getStatus(String uri) {
        return getCacheItem(uri).state;
    }

    @Override
    public final String getFilePath(String uri) {
        return getCacheItem(uri).filePath;
    }

    @Override
    public final String getFileName(String uri) {
        // Only the last path segment is kept, for example the hash-and-extension name made by
        // createFilePath.
        return new File(getFilePath(uri)).getName();
    }

    /** The cache folder, in the app's folder on external storage. */
    @Override
    public final String getCachePath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.DraleRo.OumKalthoum/cache").getPath();
    }

    /**
     * The cache file for a uri: the uri's hash, so two servers' "track.mp3" do not meet, with the
     * uri's file extension.
     */
    @Override
    public final String createFilePath(String uri) {
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return getCachePath() + "/" + Integer.toHexString(uri.hashCode()) + (dot >= 0 ? name.substring(dot) : "");
    }

    @Override
    public final void setProgress(String uri, int progress) {
        entry(uri).progress = progress;
    }

    @Override
    public final void setProgressStatus(String uri, int progress, CacheState status) {
        // Progress is stored before the status, so a listener called from setStatus already finds
        // the new progress in the entry.
        setProgress(uri, progress);
        setStatus(uri, status);
    }

    @Override
    public final void setStatus(String uri, CacheState status) {
        CacheItem item = entry(uri);
        // Setting the status an entry already has changes nothing and sends no callback.
        if (item.state != status) {
            item.state = status;
            if (this.listener != null) {
                this.listener.onStatusChanged(uri, status);
            }
        }
    }

    @Override
    public final void setFilePath(String uri, String path) {
        entry(uri).filePath = path;
    }

    @Override
    public final void setCached(String uri, boolean cached) {
        // No listener callback is sent here; only status changes are reported.
        entry(uri).cached = cached;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The count goes first because CREATOR reads exactly that many pairs; the pairs follow in
        // HashMap order, which need not match insertion order.
        out.writeInt(this.items.size());
        for (Map.Entry<String, CacheItem> entry : this.items.entrySet()) {
            out.writeString(entry.getKey());
            entry.getValue().writeToParcel(out, flags);
        }
    }
}
