/*
 * Error callback that puts the owner in ERROR, then returns the client errorListener's answer, or
 * false when none is set, which lets MediaPlayer go on to its completion callback.
 */
package com.DraleRo.OumKalthoum;

import android.media.MediaPlayer;

final class ErrorForwarder implements MediaPlayer.OnErrorListener {
    final AudioPlayer owner;

    ErrorForwarder(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    public final boolean onError(MediaPlayer mediaPlayer, int i, int i2) {
        this.owner.setState(PlayerState2.ERROR);
        return this.owner.errorListener != null ? this.owner.errorListener.onError(mediaPlayer, i, i2) : false;
    }
}
