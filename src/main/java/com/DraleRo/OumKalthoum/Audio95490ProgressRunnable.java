/*
 * Syncs the seek bar and current time label with the audio service's position. While the service
 * is playing, it reposts the activity's positionUpdater one second later so that updates continue.
 */
package com.DraleRo.OumKalthoum;

final class Audio95490ProgressRunnable
implements Runnable {
    final Audio95490 activity;

    Audio95490ProgressRunnable(Audio95490 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Nothing is updated until the audio service is bound, and nothing is reposted from this
        // path.
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 still goes to the seek bar as is, but the label shows 0:00 instead
            // of a formatted time.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
        } else {
        }
    }
}
