/*
 * Prepared callback that ends AudioPlayer's PREPARING state by setting PREPARED, then calls the
 * client preparedListener if one is set.
 */
package com.DraleRo.OumKalthoum;

import android.media.MediaPlayer;

final class PreparedForwarder implements MediaPlayer.OnPreparedListener {
    final AudioPlayer owner;

    PreparedForwarder(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    public final void onPrepared(MediaPlayer mediaPlayer) {
        this.owner.setState(PlayerState2.PREPARED);
        if (this.owner.preparedListener != null) {
            this.owner.preparedListener.onPrepared(mediaPlayer);
        }
    }
}
