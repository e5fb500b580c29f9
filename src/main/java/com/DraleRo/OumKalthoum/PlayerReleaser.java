/*
 * Releases one MediaPlayer on whatever thread runs it; AudioPlayer uses it for releases during
 * PREPARING, and a second run does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.media.MediaPlayer;

final class PlayerReleaser implements Runnable {
    private MediaPlayer player;

    PlayerReleaser(MediaPlayer mediaPlayer) {
        this.player = mediaPlayer;
    }

    public final void run() {
        MediaPlayer mediaPlayer = this.player;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            this.player = null;
        }
    }
}
