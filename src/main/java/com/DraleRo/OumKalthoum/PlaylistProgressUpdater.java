/*
 * Each run moves the activity's seek bar to the audio service's current position and shows that
 * position as text. While the service reports playing, it posts activity.seekUpdater again after
 * 1000 ms, making a once-per-second refresh.
 */
package com.DraleRo.OumKalthoum;

final class PlaylistProgressUpdater implements Runnable {
    final Audio95472 activity;

    PlaylistProgressUpdater(Audio95472 audio95472) {
        this.activity = audio95472;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 goes to the bar unchanged, but the text shows 0:00 instead of a
                // formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // Once isPlaying is false, this update is the last and the chain stops until it is
                // posted again.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar the loop is not rescheduled.
        }
    }
}
