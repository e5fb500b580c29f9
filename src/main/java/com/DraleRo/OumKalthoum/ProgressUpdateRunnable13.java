/*
 * Copies the service's playback position to the seek bar and the current-time label. While the
 * service is playing, it reposts activity.positionUpdater on the seek bar after 1000 ms, so
 * updates repeat about once a second and stop once playback stops or pauses.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable13 implements Runnable {
    final Audio95503 activity;

    ProgressUpdateRunnable13(Audio95503 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted -1.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio95503.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000);
                }
            } else {
            }
        }
    }
}
