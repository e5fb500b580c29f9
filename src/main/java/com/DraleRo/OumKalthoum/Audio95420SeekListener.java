/*
 * Seek bar listener that reacts only to user drags. If isPlayingPlaylist holds, the service seeks
 * to the dragged position. The time text is updated either way, and touch start and stop are
 * ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95420SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95420 audio;

    Audio95420SeekListener(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // setProgress calls from the progress updater arrive with fromUser false, so they never
        // trigger a seek back into the service.
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // android.widget.SeekBar.OnSeekBarChangeListener
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
