/*
 * Pushes the service's playback position into the seek bar and time label, then reposts
 * activity.progressUpdater a second later while playback goes on, so updates stop once the player
 * is not playing.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdater implements Runnable {
    final Audio94037 activity;

    ProgressUpdater(Audio94037 audio94037) {
        activity = audio94037;
    }

    @Override
    public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) {
                int progress = activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (progress != -1) {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTimeText(TimeFormatter.format(progress));
                } else {
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTimeText("0:00");
                }
                if (activity.audioService.isPlaying()) {
                    activity.seekBar.postDelayed(activity.progressUpdater, 1000);
                }
                return;
            }
        }
    }

}
