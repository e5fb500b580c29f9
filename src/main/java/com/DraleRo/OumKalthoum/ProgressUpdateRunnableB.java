/*
 * Sets Audio95502's seek bar and time text from the audio service's position, then posts
 * audio.progressUpdater again 1000 ms later while the service is playing.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnableB implements Runnable {
    final Audio95502 audio;

    ProgressUpdateRunnableB(Audio95502 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // Update time display
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
                // a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setTimeText(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setTimeText("0:00");
                }

                // Reschedule
                if (audio.audioService.isPlaying()) {
                    // Once isPlaying returns false nothing here posts the updater again, so the
                    // updates stop.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            } else {
            }
        }
    }
}
