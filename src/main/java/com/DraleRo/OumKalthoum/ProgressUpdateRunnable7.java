/*
 * Runnable that shows the service's playback position on the progress bar and time text, and
 * reposts audio.progressRunnable every second while playing.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable7 implements Runnable {
    final Audio95493 audio;

    ProgressUpdateRunnable7(Audio95493 paramAudio95493) {
        this.audio = paramAudio95493;
    }

    @Override
    public final void run() {
        // Without a bound service or a progress bar, it returns at once and does not repost.
        if (this.audio.playbackService == null) {
            return;
        }
        if (this.audio.progressBar != null) {
            int i = this.audio.playbackService.getPosition();
            // A position of -1 shows "0:00" in place of a formatted time.
            if (i != -1) {
                this.audio.progressBar.setProgress(i);
                this.audio.setTimeText(Audio95493.formatTime(i));
            } else {
                this.audio.progressBar.setProgress(i);
                this.audio.setTimeText("0:00");
            }
            // Reposting stops once playback stops, so something else must post it again when play
            // resumes.
            if (this.audio.playbackService.isPlaying()) {
                this.audio.progressBar.postDelayed(this.audio.progressRunnable, 1000L);
            }
            return;
        }

    }
}
