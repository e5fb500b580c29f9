/*
 * Seek bar listener for Audio95499 that turns a user drag into a seek on the audio service and
 * shows the dragged position as the current time. Touch start and stop need no handling.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener22 implements SeekBar.OnSeekBarChangeListener {
    final Audio95499 owner;

    ProgressSeekListener22(Audio95499 audio) {
        this.owner = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean z) {
        // Only user changes act here. setProgress calls from the progress updater arrive with z
        // false and are ignored, so they never seek.
        if (z) {
            if (this.owner.audioService != null) {
                // When the service plays a different playlist, a drag moves only the shown time
                // and leaves playback where it is.
                if (this.owner.isPlayingPlaylist()) {
                    this.owner.audioService.seekTo(progress);
                }
                this.owner.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
