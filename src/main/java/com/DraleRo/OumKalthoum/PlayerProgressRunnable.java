/*
 * Refreshes the seek bar and elapsed-time text from the playback position, then reposts the
 * activity's seekTickRunnable one second later while playback continues, so the updates stop on
 * their own once playing ends.
 */
package com.DraleRo.OumKalthoum;

final class PlayerProgressRunnable implements Runnable {
    final Audio94056 activity;

    PlayerProgressRunnable(final Audio94056 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }

        if (activity.seekBar != null) {
            final int time = activity.audioService.getPosition();

            // Update seek bar and elapsed time
            if (time != -1) {
                activity.seekBar.setProgress(time);
                activity.setCurrentTimeText(TimeFormatter.format(time));
            }
            else {
                // A position of -1 sets progress -1, which ProgressBar clamps to 0, and the label
                // shows 0:00.
                activity.seekBar.setProgress(time);
                activity.setCurrentTimeText("0:00");
            }

            // Trigger next tick if playback is active
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekTickRunnable, 1000);
            }
        }
        else {
        }
    }
}
