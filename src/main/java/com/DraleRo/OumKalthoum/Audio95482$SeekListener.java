/*
 * Seek bar listener that turns user drags into seeks on the audio service and updates the
 * current-time label. The label follows the dragged value even when the service holds another
 * playlist, so the label can move while playback does not. The touch start and stop callbacks do
 * nothing.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95482$SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95482 activity;

    Audio95482$SeekListener(Audio95482 activity) {
        this.activity = activity;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags react; the seek goes to the service only while it holds this playlist.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
