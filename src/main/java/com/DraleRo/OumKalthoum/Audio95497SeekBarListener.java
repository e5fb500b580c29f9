/*
 * Forwards a user's drags on the seek bar to the Audio95497 screen's audio service and keeps the
 * shown time in step. Only drags count: setProgress calls made by code arrive with fromUser false,
 * so progress updates from the service never turn back into seeks.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95497SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95497 audio;

    Audio95497SeekBarListener(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    /**
     * Only user drags act. The time text follows the drag even when canSeek() is false and no seek
     * happens.
     */
    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.audio.audioService != null) {
            if (this.audio.canSeek()) {
                this.audio.audioService.seekTo(progress);
            }
            this.audio.setCurrentTimeText(Audio95497.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
