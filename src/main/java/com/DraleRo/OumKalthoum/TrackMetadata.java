/*
 * Immutable value of six ints and a title string, with one getter per field and no setters.
 */
package com.DraleRo.OumKalthoum;

/**
 * A live stream's server status, the seven fields of a SHOUTcast /7.html page in their order:
 * current listeners, stream status (0 = offline), peak, max and unique listeners, bitrate and song
 * title. Callers compare with empty() by reference.
 */
public final class TrackMetadata {
    /**
     * Shared empty instance with every number 0 and an empty title; empty() always returns this
     * same object, so a separately built TrackMetadata with the same zero values is a different
     * object and fails a reference check.
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * Stores the arguments without checks, so callers must pass them in the order of the fields:
     * current, status, peak, max, unique, bitrate, then title.
     */
    TrackMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    public static TrackMetadata empty() {
        return EMPTY;
    }

    public final int getCurrentListeners() {
        return this.currentListeners;
    }

    public final int getStatus() {
        return this.status;
    }

    public final int getPeakListeners() {
        return this.peakListeners;
    }

    public final int getMaxListeners() {
        return this.maxListeners;
    }

    public final int getUniqueListeners() {
        return this.uniqueListeners;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final String getSongTitle() {
        return this.songTitle;
    }
}
