/*
 * Lifecycle states AudioPlayer tracks for its MediaPlayer, from IDLE through RELEASED.
 */
package com.DraleRo.OumKalthoum;

public enum PlayerState2 {
    IDLE,
    ERROR,
    INITIALIZED,
    PREPARING,
    PREPARED,
    STARTED,
    STOPPED,
    PLAYBACK_COMPLETED,
    PAUSED,
    RELEASING,
    RELEASED
}
