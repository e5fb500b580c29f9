/*
 * Copies the service's playback position to the seek bar and the elapsed-time label. It reposts
 * itself one second later only while the service is playing, so the loop ends on the first run
 * after playback stops.
 */
package com.DraleRo.OumKalthoum;

/**
 * Updates the seek bar and time label. It keeps looping every 1000 ms only while the service is
 * playing.
 */
final class Audio95477$ProgressRunnable implements Runnable {
    final Audio95477 audio;

    Audio95477$ProgressRunnable(Audio95477 audio) {
        this.audio = audio;
    }

    @Override
    public void run() {
        // A return here or at the seek-bar check ends the loop without a repost, and it runs again
        // only when posted from outside.
        if (audio.audioService == null) {
            return;
        }

        // Without a seek bar, no repost happens.
        if (audio.seekBar == null) {
            return;
        }

        // -1 means there is no position, so the label shows 0:00 instead of a formatted time.
        int playbackPosition = audio.audioService.getPosition();
        // A position of -1 shows 0:00, but -1 is still passed to setProgress.
        if (playbackPosition != -1) {
            audio.seekBar.setProgress(playbackPosition);
            final String timestamp = TimeFormatter.format(playbackPosition);
            audio.setCurrentTimeText(timestamp);
        } else {
            audio.seekBar.setProgress(playbackPosition);
            audio.setCurrentTimeText("0:00");
        }

        if (audio.audioService.isPlaying()) {
            // Posts audio.progressRunnable, not this, so the loop continues only through that
            // field.
            audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
        }
    }
}
