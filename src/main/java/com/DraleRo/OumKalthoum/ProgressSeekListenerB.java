package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/** Seeks playback and updates the time display when the user moves the seek bar */
final class ProgressSeekListenerB implements SeekBar.OnSeekBarChangeListener {
    final Audio95502 audio;

    ProgressSeekListenerB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Reacts only to user drags. setProgress calls from the progress updater arrive with
        // fromUser false, so they never seek.
        if (fromUser)
            if ((audio.audioService != null)) {
                if (audio.canSeek()) {
                    // Seek to user selected position
                    audio.audioService.seekTo(progress);
                }
                // The time label tracks the thumb even when canSeek() is false.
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
