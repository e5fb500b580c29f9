/*
 * Passes user drags on the seek bar to the audio service. Changes with fromUser false, such as
 * progress set from code, are ignored, so progress updates do not turn into seeks.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio95494 audio;

    ProgressSeekListener3(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            // A seek happens only while the activity's own playlist is playing, but the time label
            // updates either way, so a drag during another playlist moves only the display.
            if (this.audio.isPlayingPlaylist()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
