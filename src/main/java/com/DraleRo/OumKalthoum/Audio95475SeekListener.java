/*
 * Passes the user's seek-bar drags to the playback service and keeps the time label in step with
 * the thumb; progress changes made by code are ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95475SeekListener
implements SeekBar.OnSeekBarChangeListener {
    final Audio95475 activity;

    Audio95475SeekListener(Audio95475 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags act. The service seeks only when this is its current playlist, but the
        // time label follows the thumb either way.
        if (fromUser && this.activity.service != null) {
            if (this.activity.isPlayingCurrentPlaylist()) {
                // The same progress value goes to seekTo and to TimeFormatter.format, so the bar's
                // scale is the one that both use.
                this.activity.service.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
