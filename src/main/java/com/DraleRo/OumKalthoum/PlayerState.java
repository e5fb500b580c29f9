/*
 * Four states in total. A new Playlist starts in Stopped.
 */
package com.DraleRo.OumKalthoum;

/**
 * The audio service's player state, broadcast by name in extra.STATE and stored under
 * "playerState".
 */
public enum PlayerState {
    Preparing,
    Playing,
    Paused,
    Stopped
}
