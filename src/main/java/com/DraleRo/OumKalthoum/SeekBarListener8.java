/*
 * Turns user drags on the Audio94036 seek bar into seeks on the playback service and updates the
 * time label. Programmatic progress changes are ignored, and so is any change while no service is
 * set.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

// Seeks the audio service when the user drags the seek bar
final class SeekBarListener8 implements SeekBar.OnSeekBarChangeListener {
    final Audio94036 owner;
    SeekBarListener8(Audio94036 o) { owner = o; }
    @Override
    public final void onProgressChanged(SeekBar sb, int progress, boolean fromUser) {
        if (!fromUser || owner.audioService == null) return;
        // The service seeks only while its current playlist is the one playing, but the label
        // follows the thumb either way.
        if (owner.isPlayingCurrentPlaylist()) owner.audioService.seekTo(progress);
        owner.setCurrentTimeText(TimeFormatter.format(progress));
    }
    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}
}
