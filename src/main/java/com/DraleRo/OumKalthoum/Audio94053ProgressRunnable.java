/*
 * Each run reads playbackService's position and writes it to seekBar and, through setCurrentTime,
 * to the label. It then posts progressUpdater on the seek bar after 1000 ms.
 */
package com.DraleRo.OumKalthoum;

/**
 * Refreshes the seek bar and time label, then reposts itself every 1000 ms while the service is
 * playing. Once playback stops or pauses, the chain ends.
 */
final class Audio94053ProgressRunnable implements Runnable {
	final Audio94053 audio;

	Audio94053ProgressRunnable(Audio94053 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// If the service or the seek bar is missing, nothing is posted and the chain ends.
		if (this.audio.playbackService != null) {
			if (this.audio.seekBar != null) {
				int newPosition = this.audio.playbackService.getPosition();
				// A position of -1 shows "0:00" but still passes -1 to setProgress.
				if (newPosition != -1) {
					this.audio.seekBar.setProgress(newPosition);
					this.audio.setCurrentTime(TimeFormatter.format(newPosition));
				} else {
					this.audio.seekBar.setProgress(newPosition);
					this.audio.setCurrentTime("0:00");
				}
				// isPlaying is checked after the update, so the final position is still shown once
				// playback stops.
				if (this.audio.playbackService.isPlaying()) {
					this.audio.seekBar.postDelayed(
							this.audio.progressUpdater, 1000L);
				}
			}
		}
	}
}
