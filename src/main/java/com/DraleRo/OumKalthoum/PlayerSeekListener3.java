/*
 * Applies user drags on the seek bar: it seeks only when the activity is playing its current
 * playlist, but it updates the elapsed-time text either way.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class PlayerSeekListener3 implements SeekBar.OnSeekBarChangeListener {
    final Audio94056 activity;

    PlayerSeekListener3(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar,
            final int progress, final boolean fromUser) {
        // Progress set by the ticker arrives with fromUser false and is ignored, so it cannot feed
        // back into seekTo.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingCurrentPlaylist()) {
                activity.audioService.seekTo(progress);
            }

            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
        // Empty
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
        // Empty
    }
}
