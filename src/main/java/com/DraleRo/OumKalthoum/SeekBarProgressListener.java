/*
 * Seek bar listener that, for user drags only, seeks the bound service and updates the time text
 * to the dragged position.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
    final Audio95493 audio;

    SeekBarProgressListener(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void onProgressChanged(SeekBar paramSeekBar, int paramInt, boolean paramBoolean) {
        // Changes made in code (fromUser false) are ignored, so setProgress from the progress
        // updater does not seek.
        if ((paramBoolean) && (this.audio.playbackService != null)) {
            if (this.audio.canSeek()) {
                this.audio.playbackService.seekTo(paramInt);
            }
            // The time text updates even when canSeek is false, so the label can move while the
            // audio does not.
            this.audio.setTimeText(Audio95493.formatTime(paramInt));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar paramSeekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar paramSeekBar) {
    }
}
