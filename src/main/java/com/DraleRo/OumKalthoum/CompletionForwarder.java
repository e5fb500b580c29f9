/*
 * Completion callback on AudioPlayer's MediaPlayer: it moves the owner to PLAYBACK_COMPLETED
 * first, then calls the client completionListener if one is set.
 */
package com.DraleRo.OumKalthoum;

import android.media.MediaPlayer;

final class CompletionForwarder implements MediaPlayer.OnCompletionListener {
    final AudioPlayer owner;

    CompletionForwarder(AudioPlayer audioPlayer) {
        this.owner = audioPlayer;
    }

    public final void onCompletion(MediaPlayer mediaPlayer) {
        this.owner.setState(PlayerState2.PLAYBACK_COMPLETED);
        if (this.owner.completionListener != null) {
            this.owner.completionListener.onCompletion(mediaPlayer);
        }
    }
}
