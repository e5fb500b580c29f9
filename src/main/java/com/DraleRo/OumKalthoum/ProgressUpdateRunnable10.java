/*
 * Copies the service's playback position into the seek bar and current-time label. While the
 * service is playing, it posts owner.progressUpdater on the seek bar one second later. Once
 * playback stops, no repost happens and updates end until something posts it again.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable10 implements Runnable {
    final Audio95498 owner;

    ProgressUpdateRunnable10(Audio95498 audio) {
        this.owner = audio;
    }

    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int position = this.owner.audioService.getPosition();
                // A -1 position shows 0:00 on the label, while the bar gets -1, which ProgressBar
                // clamps to 0.
                if (position != -1) {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setTimeCurrent(Audio95498.formatTime(position));
                } else {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setTimeCurrent("0:00");
                }
                if (this.owner.audioService.isPlaying()) {
                    // A 1000 ms delay gives about one label update per second while playback
                    // lasts.
                    this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000);
                    return;
                }
                return;
            }
        }
    }
}
