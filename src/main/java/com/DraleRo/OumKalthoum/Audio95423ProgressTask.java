/*
 * One step of the progress refresh for an Audio95423 screen. It reads the playback position from
 * the bound audio service and shows it on the seek bar and time label. While playing, it keeps a
 * one-second loop alive through the activity's progressUpdater.
 */
package com.DraleRo.OumKalthoum;

final class Audio95423ProgressTask
implements Runnable {
    final Audio95423 audio;

    Audio95423ProgressTask(Audio95423 a) {
        this.audio = a;
    }

    @Override
    public final void run() {
        // Stops silently until the audio service is bound.
        if (this.audio.audioService == null) {
            return;
        }
        if (this.audio.seekBar != null) {
            // Read once per run, so the bar and the label always show the same value.
            int progress = this.audio.audioService.getPosition();
            // A position of -1 shows 0:00 while the bar itself receives -1.
            if (progress != -1) {
                this.audio.seekBar.setProgress(progress);
                String elapsed = TimeFormatter.format(progress);
                this.audio.setCurrentTime(elapsed);
            } else {
                this.audio.seekBar.setProgress(progress);
                this.audio.setCurrentTime("0:00");
            }
            // Reposts progressUpdater every 1000 ms only while playing, so pausing ends the loop.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
        } else {
            // Without a seek bar, only the status is refreshed.
        }
    }
}
