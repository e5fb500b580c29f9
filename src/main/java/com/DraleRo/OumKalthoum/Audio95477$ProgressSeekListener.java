/*
 * Turns a user's drag on the seek bar into a seek on Audio95477's audio service, and keeps the
 * elapsed-time label on the thumb's value. It holds only the activity reference and reads
 * audioService and isPlayingThisPlaylist afresh on every change.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95477$ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

    final Audio95477 audio;

    Audio95477$ProgressSeekListener(Audio95477 audio) {
        this.audio = audio;
    }

    /**
     * Only user drags act, and only while audioService is set. The service seeks only when this
     * playlist is playing, but the time label updates either way.
     */
    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && audio.audioService != null) {
            if (audio.isPlayingThisPlaylist()) {
                audio.audioService.seekTo(progress);
            }

            // The label shows the thumb's value even when no seek was sent, so a drag while
            // another playlist plays still moves the label.
            final String progressText = TimeFormatter.format(progress);
            audio.setCurrentTimeText(progressText);
        }
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
    }
}
