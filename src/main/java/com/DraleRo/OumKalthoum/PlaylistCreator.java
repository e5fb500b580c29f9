/*
 * Parcelable.Creator for Playlist: it rebuilds one through the Playlist constructor that takes a
 * Parcel and a byte, and allocates Playlist arrays of the requested size.
 */
package com.DraleRo.OumKalthoum;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistCreator implements Parcelable.Creator {
    PlaylistCreator() {
    }

    public final Object createFromParcel(Parcel parcel) {
        return new Playlist(parcel, (byte) 0);
    }

    public final Object[] newArray(int i) {
        return new Playlist[i];
    }
}
