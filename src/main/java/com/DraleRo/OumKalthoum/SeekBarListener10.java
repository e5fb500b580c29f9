/*
 * Seeks Audio94041's playback when the user drags the seek bar and keeps the current-time text in
 * step.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener10 implements SeekBar.OnSeekBarChangeListener {
    final Audio94041 audioPlayer;

    SeekBarListener10(Audio94041 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic progress changes are ignored, so updates from the progress updater do not
        // trigger a seek.
        if (fromUser && audioPlayer.audioService != null) {
            // The service seeks only if it is playing the player's current playlist, but the time
            // text follows the drag either way.
            if (audioPlayer.isPlayingCurrentPlaylist()) {
                audioPlayer.audioService.seekTo(progress);
            }
            audioPlayer.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
