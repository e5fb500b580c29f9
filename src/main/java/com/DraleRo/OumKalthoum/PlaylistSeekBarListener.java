/*
 * Reacts only to user drags. The time text follows the thumb, and the service seeks only when the
 * activity's current playlist is the one playing.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class PlaylistSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95472 activity;

    PlaylistSeekBarListener(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set in code, such as by PlaylistProgressUpdater, arrives with fromUser false
        // and is ignored, so the refresh loop never triggers a seek.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            // The text updates even when the service does not seek.
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }
}
