/*
 * An immutable value for one playlist track. It is parcelled as its three strings in field order,
 * then the source by enum name. Identity is field-wise: isSameAs compares uri, title, description
 * and source, and isSame extends that comparison to nulls. The source kind drives the other
 * queries: FILE items may be cached, and ASSET items are opened from assets and hide their uri.
 */
package com.DraleRo.OumKalthoum;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: its uri (an asset file name or a URL, also the cache key), title,
 * description and source kind. Items come from PlaylistExpander, PlaylistFile and parcels.
 */
public final class AudioItem implements Parcelable {
    /**
     * Made of empty strings and STREAM, so isSameAs matches it only against an item with those
     * same four values.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", TrackType.STREAM);

    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        @Override
        public AudioItem createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes; valueOf throws for a name that is not a
            // TrackType constant.
            return new AudioItem(in.readString(), in.readString(), in.readString(),
                    TrackType.valueOf(in.readString()));
        }

        @Override
        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    private final String uri;
    private final String title;
    private final String description;
    private final TrackType source;

    AudioItem(String uri, String title, String description, TrackType source) {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.source = source;
    }

    /** The item that stands for "no item" in comparisons; it matches no playlist item. */
    public static AudioItem empty() {
        return EMPTY;
    }

    /** True when both are null or both are the same track. */
    public static boolean isSame(AudioItem a, AudioItem b) {
        // Example: isSame(null, null) is true, while isSame(x, null) and isSame(null, x) are
        // false.
        return a == b || (a != null && a.isSameAs(b));
    }

    public boolean isSameAs(AudioItem other) {
        // Two items with the same uri but different titles are not the same. The equals calls are
        // made on this item's own fields, so those must be non-null.
        return other != null
                && uri.equals(other.uri)
                && title.equals(other.title)
                && description.equals(other.description)
                && source == other.source;
    }

    public String getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /*
     * The track arrays carry no album, genre, artist or year, so these are empty; the track-info
     * dialog reads them from the file's tags instead.
     */
    public String getAlbum() {
        return "";
    }

    public String getGenre() {
        return "";
    }

    public String getArtist() {
        return "";
    }

    public String getYear() {
        return "";
    }

    public TrackType getSource() {
        return source;
    }

    /** A remote file, which can be downloaded into the cache. */
    public boolean isCacheable() {
        return source == TrackType.FILE;
    }

    /** A file under the playlist's assets folder, opened as folder + "/" + uri. */
    public boolean isAsset() {
        return source == TrackType.ASSET;
    }

    /** Whether shared and now-playing text add the uri: an asset's file name means nothing. */
    public boolean showsUri() {
        return source != TrackType.ASSET;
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
        // The source is written by name, so CREATOR can rebuild it with valueOf.
        out.writeString(source.name());
    }
}
