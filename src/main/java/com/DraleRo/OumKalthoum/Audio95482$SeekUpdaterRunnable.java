/*
 * Periodic updater for the seek bar and the current-time label. Each run reads the service
 * position and reschedules itself through the activity's seekUpdater field, so the chain ends on
 * its own once playback stops and must be posted again to resume. Nothing happens while the
 * service or the seek bar is null.
 */
package com.DraleRo.OumKalthoum;

final class Audio95482$SeekUpdaterRunnable implements Runnable {
    final Audio95482 activity;

    Audio95482$SeekUpdaterRunnable(Audio95482 activity) {
        this.activity = activity;
    }

    /**
     * Moves the seek bar to the service position and posts seekUpdater again after 1000 ms only
     * while playing.
     */
    public final void run() {
        if (activity.audioService != null && activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            activity.seekBar.setProgress(position);
            // A position of -1 shows 0:00 instead of a formatted time.
            if (position != -1) {
                activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying()) {
                activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
            }
        }
    }
}
