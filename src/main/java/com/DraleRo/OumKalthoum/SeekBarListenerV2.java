/*
 * Acts only on user-made moves; the touch start and stop callbacks do nothing.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seeks playback and updates the time display when the user moves the
 * SeekBar.
 */
final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {
    final Audio95486 activity;
    
    SeekBarListenerV2(final Audio95486 audio) {
        this.activity = audio;
    }

    @Override
    public final void onProgressChanged(final SeekBar source, final int progress, 
            final boolean fromUser) {
        // Progress set from code, such as the once-a-second position updates, arrives with
        // fromUser false and is ignored, so only drags seek.
        if (fromUser && this.activity.audioService != null) {
            // The time text follows the drag even when another playlist is playing; only seekTo
            // waits for isPlayingThisPlaylist.
            if (activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar bar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar bar) {
    }
    
}
