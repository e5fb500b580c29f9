/*
 * Mutable, single-use collector: each setter stores its value and returns this for chaining, and
 * build copies the six values into a new TrackInfo. Tags never set stay null in the result, and
 * build can run again after more setters, each time giving a new object.
 */
package com.DraleRo.OumKalthoum;

/**
 * Collects the tags MediaMetadataRetriever gives, one call per tag, then builds the TrackInfo.
 */
public final class TrackInfoBuilder {
    private String title;
    private String artist;
    private String album;
    private String year;
    private String duration;
    private String genre;

    public final TrackInfoBuilder title(String title) {
        this.title = title;
        return this;
    }

    public final TrackInfoBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public final TrackInfoBuilder album(String album) {
        this.album = album;
        return this;
    }

    public final TrackInfoBuilder year(String year) {
        this.year = year;
        return this;
    }

    public final TrackInfoBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public final TrackInfoBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    public final TrackInfo build() {
        // Setter calls made later do not affect a TrackInfo already built.
        return new TrackInfo(this.title, this.artist, this.album, this.year, this.duration, this.genre);
    }
}
