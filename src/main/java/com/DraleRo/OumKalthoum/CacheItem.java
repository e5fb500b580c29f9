/*
 * A Parcelable cache entry holding the cached flag, a CacheState, the cached file path and a
 * progress value. All four are written and read back in that same order.
 */
package com.DraleRo.OumKalthoum;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the cache map. progress is the saved play position the screens reset to 0.
 */
public final class CacheItem implements Parcelable {
    /**
     * One shared instance is returned by empty for every missing uri, so a change to its fields
     * would show for all of them.
     */
    private static final CacheItem EMPTY = new CacheItem();

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>() {
        @Override
        public CacheItem createFromParcel(Parcel in) {
            CacheItem item = new CacheItem();
            item.cached = in.readInt() != 0;
            // The state travels as its enum name. valueOf throws on a name that is not in
            // CacheState.
            item.state = CacheState.valueOf(in.readString());
            item.filePath = in.readString();
            item.progress = in.readInt();
            return item;
        }

        @Override
        public CacheItem[] newArray(int size) {
            return new CacheItem[size];
        }
    };

    boolean cached;
    CacheState state = CacheState.NONE;
    String filePath = "";
    int progress;

    /** The entry read for a uri the map does not hold. */
    public static CacheItem empty() {
        return EMPTY;
    }

    public final boolean isCached() {
        return this.cached;
    }

    public final CacheState getState() {
        return this.state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match createFromParcel exactly: int, string, string, int.
        out.writeInt(this.cached ? 1 : 0);
        out.writeString(this.state.name());
        out.writeString(this.filePath);
        out.writeInt(this.progress);
    }
}
