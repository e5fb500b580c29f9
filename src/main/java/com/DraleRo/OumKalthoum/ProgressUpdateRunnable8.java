/*
 * One tick of progress polling: reads the service position, updates the seek bar and the time
 * label, then reposts progressRunnable on the seek bar after 1000 ms while the service is playing.
 * It stops when playback is not running, or when the service or seek bar is null.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable8 implements Runnable {
    final Audio95494 audio;

    ProgressUpdateRunnable8(Audio95494 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int seekPosition = this.audio.audioService.getPosition();
                // The service returns -1 when there is no position. The label then shows "0:00"
                // instead of a formatted -1, and ProgressBar clamps the -1 progress to 0.
                if (seekPosition != -1) {
                    this.audio.seekBar.setProgress(seekPosition);
                    this.audio.setTimeCurrent(TimeFormatter.format(seekPosition));
                } else {
                    this.audio.seekBar.setProgress(seekPosition);
                    this.audio.setTimeCurrent("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
                    return;
                }
                return;
            }
        }
    }
}
