/*
 * Reads the Audio94035 playback position once and copies it to the seek bar and the current time
 * label. It then reposts owner.progressUpdater on the seek bar after 1000 ms while the service
 * reports playing, which forms a one-second polling loop.
 */
package com.DraleRo.OumKalthoum;

/**
 * Runnable that periodically updates the seekbar position during playback.
 */
final class ProgressUpdateTask2 implements Runnable {

    final Audio94035 owner;

    ProgressUpdateTask2(Audio94035 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int seekBarPos = this.owner.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the label shows "0:00"
                // instead of a formatted time.
                if (seekBarPos != -1) {
                    this.owner.seekBar.setProgress(seekBarPos);
                    this.owner.setCurrentTimeText(TimeFormatter.format(seekBarPos));
                } else {
                    this.owner.seekBar.setProgress(seekBarPos);
                    this.owner.setCurrentTimeText("0:00");
                }
                // Once playback stops no repost is made, so the loop ends until something posts
                // progressUpdater again.
                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000);
                }
            } else {
            }
        }
    }
}
