/*
 * Copies the service's playback position to the seek bar and the elapsed time. While playing, it
 * reposts progressUpdater every 1000 ms, so updates stop once isPlaying is false or the service or
 * seek bar is null.
 */
package com.DraleRo.OumKalthoum;

final class ProgressRunnable22 implements Runnable {
    final Audio95416 audio;

    ProgressRunnable22(Audio95416 audio) {
        this.audio = audio;
    }

    public final void run() {
        if (audio.audioService != null)
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 shows as 0:00, though -1 is still passed to setProgress.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            } else {
            }
    }
}
