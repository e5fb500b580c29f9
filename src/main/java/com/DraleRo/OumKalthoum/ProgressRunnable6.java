/*
 * Does the same once-per-second seek-bar refresh as PlaylistProgressUpdater, but for Audio95428.
 * It reads the service position into the bar and the time text, then reposts
 * activity.progressUpdater after 1000 ms while playback continues.
 */
package com.DraleRo.OumKalthoum;

final class ProgressRunnable6 implements Runnable {
    final Audio95428 activity;

    ProgressRunnable6(Audio95428 audio95428) {
        this.activity = audio95428;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A -1 position is still given to the bar, but the text is fixed at 0:00 rather
                // than formatted.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // When isPlaying is false, the chain stops after this update.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar there is nothing to move, so the
            // loop is not rescheduled.
        }
    }
}
