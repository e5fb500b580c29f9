/*
 * Immutable holder of six tag strings; only artist, album and year have getters, while title,
 * duration and genre are package-visible fields read directly.
 */
package com.DraleRo.OumKalthoum;

/**
 * Tags read from an audio file by MetadataLoadTask or MetadataExtractTask. A tag the file lacks
 * is null; empty() holds "" in every tag.
 */
public final class TrackInfo {
    /**
     * One shared instance, so empty() returns the same object on every call and can be compared by
     * reference.
     */
    private static final TrackInfo EMPTY = new TrackInfo("", "", "", "", "", "");

    final String title;
    private final String artist;
    private final String album;
    private final String year;
    final String duration;
    final String genre;

    /**
     * Package-private; TrackInfoBuilder.build passes its values through unchanged, nulls included.
     */
    TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.duration = duration;
        this.genre = genre;
    }

    public static TrackInfo empty() {
        return EMPTY;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getYear() {
        return this.year;
    }
}
