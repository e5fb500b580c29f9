/*
 * Runnable that copies the player position to the seek bar and the current time text, then reposts
 * itself one second later while the service reports playing.
 */
package com.DraleRo.OumKalthoum;

final class Audio95420ProgressUpdater implements Runnable {
    final Audio95420 audio;

    Audio95420ProgressUpdater(Audio95420 audio) {
        this.audio = audio;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Without a service or a seek bar nothing is updated and no repost happens, which ends the
        // chain.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar == null) {
                return;
            }
            int position = this.audio.audioService.getPosition();
            // A position of -1 shows 0:00 while -1 still goes to setProgress, which the seek bar
            // clamps to its minimum.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTimeText(TimeFormatter.format(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTimeText("0:00");
            }
            // Once playback stops the chain ends, and progressUpdater must be posted again to
            // resume updates.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
        }
    }
}
