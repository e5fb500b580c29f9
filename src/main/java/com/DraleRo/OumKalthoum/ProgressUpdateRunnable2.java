/*
 * Refreshes the seek bar and the time label from the service's position, then posts
 * activity.progressUpdater again one second later while playback continues.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable2 implements Runnable
{
    final Audio95481 activity;
    
    ProgressUpdateRunnable2(final Audio95481 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int position = this.activity.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
                else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                // Once playback stops, the chain of posts ends; the updater must be posted again
                // for updates to resume.
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            }
            else {
            }
        }
    }
}
