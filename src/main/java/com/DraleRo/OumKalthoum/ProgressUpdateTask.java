/*
 * Sets the seek bar and the current-time text from the audio service's position. While playback
 * continues, it posts audio.seekUpdater on the seek bar again one second later, which gives a
 * once-a-second loop that ends when playing stops.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateTask implements Runnable {
    final Audio95497 audio;

    ProgressUpdateTask(Audio95497 audio95497) {
        this.audio = audio95497;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            // Without a seek bar no further update is scheduled.
            if (this.audio.seekBar == null) {
                return;
            }
            int position = this.audio.audioService.getPosition();
            // A position of -1 is still passed to the seek bar unchanged, but the time text falls
            // back to 0:00.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTimeText(Audio95497.formatTime(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTimeText("0:00");
            }
            // Keep updating once a second while playing.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000L);
            }
        }
    }
}
