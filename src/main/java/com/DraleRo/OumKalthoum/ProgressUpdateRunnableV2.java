/*
 * Copies the service's playback position onto the seek bar and the current-time text, then posts
 * progressUpdater again after 1000 ms while playing. Rescheduling stops once playback stops, and
 * nothing happens without a service or seek bar.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnableV2 implements Runnable {
    final Audio95486 activity;
    
    ProgressUpdateRunnableV2(final Audio95486 audio) {
        this.activity = audio;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                final int curPos = this.activity.audioService
                        .getPosition();
                // A position of -1 gets the fixed "0:00" text instead of a formatted time, though
                // the bar still receives -1.
                if (curPos != -1) {
                    this.activity.seekBar.setProgress(curPos);
                    this.activity.setCurrentTime(TimeFormatter.format(curPos));
                } else {
                    this.activity.seekBar.setProgress(curPos);
                    this.activity.setCurrentTime("0:00"); // reset
                }
                /*
                 * Schedule another update in one second.
                 */
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            } else {
            }
        }
    }
        
}
