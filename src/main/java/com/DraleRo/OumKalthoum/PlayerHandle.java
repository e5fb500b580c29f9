/*
 * Holds a final reference to one AudioPlayer, fixed at construction.
 */
package com.DraleRo.OumKalthoum;

public final class PlayerHandle {
    final AudioPlayer playerRef;

    public PlayerHandle(AudioPlayer audioPlayer) {
        this.playerRef = audioPlayer;
    }
}
