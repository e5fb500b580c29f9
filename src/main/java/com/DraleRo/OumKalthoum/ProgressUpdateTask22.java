/*
 * Polls the Audio94036 playback service for its position, moves the seek bar there and sets the
 * time label. While playback continues it reposts owner.progressUpdater every 1000 ms. With no
 * service or no seek bar it neither updates nor reposts.
 */
package com.DraleRo.OumKalthoum;

/**
 * Runnable that periodically updates the seekbar position during playback
 * by polling the audio service's position.
 */
final class ProgressUpdateTask22 implements Runnable {

    final Audio94036 owner;

    ProgressUpdateTask22(Audio94036 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.audioService != null) {
            if (this.owner.seekBar != null) {
                int position = this.owner.audioService.getPosition();
                // -1 reaches setProgress unchanged, but the label falls back to "0:00".
                if (position != -1) {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTimeText(TimeFormatter.format(position));
                } else {
                    this.owner.seekBar.setProgress(position);
                    this.owner.setCurrentTimeText("0:00");
                }
                // Stopping or pausing playback breaks the loop because nothing is reposted.
                if (this.owner.audioService.isPlaying()) {
                    this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000);
                }
            } else {
            }
        }
    }
}
