/*
 * Turns user drags on the seek bar into seeks on the playback service and keeps the time label in
 * step with the thumb. Touch start and stop are ignored, so a seek is sent on every progress step
 * of a drag rather than once on release.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95480SeekBarListener implements SeekBar.OnSeekBarChangeListener
{
    final Audio95480 activity;
    
    Audio95480SeekBarListener(final Audio95480 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        // Only user drags act. Progress set by code arrives with fromUser false, so the progress
        // updater never seeks the player.
        if (b && this.activity.audioService != null) {
            // Seeks go out only while isPlaybackActive holds; with no service connected nothing
            // happens, not even the label update.
            if (this.activity.isPlaybackActive()) {
                this.activity.audioService.seekTo(n);
            }
            // The label follows the drag even when no seek is sent.
            this.activity.setCurrentTime(TimeFormatter.format(n));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
