/*
 * of maps a lower-case array entry to its constant; Locale.US keeps upper-casing independent of
 * the device locale, an unknown name makes valueOf throw IllegalArgumentException, and a null name
 * throws NullPointerException.
 */
package com.DraleRo.OumKalthoum;

import java.util.Locale;

/**
 * The source kind of an AudioItem, named in the track-type arrays: "asset" is a file under the
 * playlist's assets folder, "file" a remote file that can be downloaded and cached, "stream" a
 * live stream, and "feed" an RSS feed whose items replace it when the playlist is expanded.
 */
public enum TrackType {
    ASSET,
    FILE,
    STREAM,
    FEED;

    /** The type for a name in a track-type array, e.g. "stream". */
    static TrackType of(String name) {
        return valueOf(name.toUpperCase(Locale.US));
    }

    public boolean isLiveStream() {
        return this == STREAM;
    }
}
