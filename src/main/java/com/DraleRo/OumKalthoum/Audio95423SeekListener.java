/*
 * Turns user drags on an Audio95423 seek bar into seeks on the bound audio service, and mirrors
 * the dragged position in the time label.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95423SeekListener
implements SeekBar.OnSeekBarChangeListener {
    final Audio95423 audio;

    Audio95423SeekListener(Audio95423 a) {
        this.audio = a;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reacts only to user drags, so setProgress calls from the progress updater are ignored.
        // It seeks only while the playlist plays, but the time label always follows.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                // The bar's progress goes to seekTo unchanged. This matches how the progress task
                // fills the bar from getPosition.
                this.audio.audioService.seekTo(progress);
            }
            String time = TimeFormatter.format(progress);
            this.audio.setCurrentTime(time);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
