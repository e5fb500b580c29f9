package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/** Seeks playback and updates the time display when the user moves the seek bar */
final class ProgressSeekListener6 implements SeekBar.OnSeekBarChangeListener {
    final Audio95501 audio;

    ProgressSeekListener6(Audio95501 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. Progress set from code, as by the progress updater, is ignored, so
        // it never triggers a seek.
        if (fromUser)
            if ((audio.audioService != null)) {
                if (audio.canSeek()) {
                    // Seek to user selected position
                    audio.audioService.seekTo(progress);
                }
                // The time text follows the thumb even when the service cannot seek.
                audio.setTimeText(TimeFormatter.format(progress));
            }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
