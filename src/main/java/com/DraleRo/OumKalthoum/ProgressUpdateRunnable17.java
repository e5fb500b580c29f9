/*
 * Syncs Audio94048's seek bar and time label with the service's playback position. While the
 * service is playing it reposts player.progressRunnable every 1000 ms, so the loop stops by itself
 * once playback pauses or ends.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable17 implements Runnable {
    final Audio94048 player;

    ProgressUpdateRunnable17(Audio94048 player2) {
        this.player = player2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.player.audioService != null) {
            if (this.player.seekBar != null) {
                int progress = this.player.audioService.getPosition();
                // A position of -1 is still passed to the seek bar unchanged, but the label shows
                // 0:00 instead of a formatted time.
                if (progress != -1) {
                    this.player.seekBar.setProgress(progress);
                    this.player.setTimeCurrent(TimeFormatter.format(progress));
                } else {
                    this.player.seekBar.setProgress(progress);
                    this.player.setTimeCurrent("0:00");
                }
                if (this.player.audioService.isPlaying()) {
                    this.player.seekBar.postDelayed(this.player.progressRunnable, 1000);
                    return;
                }
                return;
            }
            // Without a seek bar it does not repost.
        }
    }
}
