/*
 * Drag handling for Audio94040. With a bound service, the thumb position goes to setTimeCurrent as
 * formatted text, and also to seekTo when isPlayingThisPlaylist is true.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks the playback service when the user drags the seek bar.
 */
final class SeekBarListener94040 implements SeekBar.OnSeekBarChangeListener {
    final Audio94040 audioPlayer;

    SeekBarListener94040(Audio94040 audio) {
        audioPlayer = audio;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Both conditions must hold, so progress set from code, and any change while no service is
        // bound, is ignored.
        if (fromUser && audioPlayer.audioService != null) {
            if (audioPlayer.isPlayingThisPlaylist()) {
                audioPlayer.audioService.seekTo(progress);
            }
            audioPlayer.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    /**
     * Touch start and stop are no-ops.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
