/*
 * MetadataTask2 calls exactly one of these methods per finished, uncancelled run, never both.
 */
package com.DraleRo.OumKalthoum;

/**
 * Callback of MetadataTask2, on the main thread. onError gets the url given to the task and -1
 * (bad url), -2 (network failure, worth retrying) or -3 (the status page is unreadable).
 */
public interface PlaybackListener2 {
    void onMetadata(TrackMetadata metadata);

    void onError(String url, int code);
}
