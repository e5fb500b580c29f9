/*
 * Applies user drags of the seek bar. The time label follows every drag, but the service seeks
 * only while it is playing this activity's playlist.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95490SeekListener
implements SeekBar.OnSeekBarChangeListener {
    final Audio95490 activity;

    Audio95490SeekListener(Audio95490 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls, such as those from the progress runnable, arrive with
        // fromUser false and are ignored here, as are drags made before the service is bound.
        if (fromUser && this.activity.audioService != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
