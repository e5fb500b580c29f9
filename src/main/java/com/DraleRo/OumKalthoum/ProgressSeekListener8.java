/*
 * Lets the user scrub the Audio94060 seek bar: touch-driven changes seek the audio service when a
 * playlist is playing, and update the current-time label in either case.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener8 implements SeekBar.OnSeekBarChangeListener {

    final Audio94060 activity;

    ProgressSeekListener8(Audio94060 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
        // Programmatic setProgress calls have fromTouch false and are ignored, so they never seek.
        if(fromTouch && activity.audioService != null) {
            if(activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            // The label tracks the thumb even when no seek is made.
            activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
