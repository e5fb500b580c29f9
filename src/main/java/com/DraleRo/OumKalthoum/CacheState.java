/*
 * Eleven states in two groups: download progress from NONE through ERROR, and playback from
 * PLAYING through STOPPED.
 */
package com.DraleRo.OumKalthoum;

/**
 * The state of one cached track: its download, or what the player does with it.
 */
public enum CacheState {
    NONE,
    QUEUED,
    DOWNLOADING,
    DOWNLOADED,
    READY,
    CANCELLED,
    ERROR,
    PLAYING,
    STREAMING,
    PAUSED,
    STOPPED
}
