/*
 * Copies the service's playback position into the seek bar and current-time label. While the
 * service is playing, it posts owner.progressRunnable on the seek bar again after one second. When
 * playback stops, the chain ends until something posts it again.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable23 implements Runnable {
    final Audio95499 owner;

    ProgressUpdateRunnable23(Audio95499 audio) {
        this.owner = audio;
    }

    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int position = this.owner.audioService.getPosition();
                // For a -1 position the label reads 0:00, and the bar gets -1, which ProgressBar
                // clamps to 0.
                if (position != -1) {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTime("0:00");
                }
                if (this.owner.audioService.isPlaying()) {
                    // The repost happens only while playing, so a paused or stopped service halts
                    // the updates.
                    this.owner.seekBar.postDelayed(this.owner.progressRunnable, 1000);
                    return;
                }
                return;
            }
            // With no seek bar yet, nothing is updated.
        }
    }
}
