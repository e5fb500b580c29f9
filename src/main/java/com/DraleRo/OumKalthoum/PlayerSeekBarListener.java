/*
 * Turns user drags on the seek bar into seeks on Audio94048's audio service and updates the time
 * label. Changes made in code, such as those from ProgressUpdateRunnable17, are filtered out by
 * fromUser.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class PlayerSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio94048 player;

    PlayerSeekBarListener(Audio94048 player2) {
        this.player = player2;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (fromUser && this.player.audioService != null) {
            // The label follows the drag even when another playlist is playing, but the service
            // only seeks when this player's playlist is the one playing.
            if (this.player.isPlayingPlaylist()) {
                this.player.audioService.seekTo(progress);
            }
            this.player.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar bar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
