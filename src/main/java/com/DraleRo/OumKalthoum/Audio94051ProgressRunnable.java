/*
 * Each run reads the service position, shows it on the seek bar and the label, then posts
 * progressUpdater again on the seek bar.
 */
package com.DraleRo.OumKalthoum;

/**
 * Moves the seek bar and the time label, then reposts itself every 1000 ms while the service is
 * playing.
 */
final class Audio94051ProgressRunnable implements Runnable {
	final Audio94051 audio;

	Audio94051ProgressRunnable(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		// With no service or no seek bar the run does nothing and posts nothing, so the chain
		// stops.
		if (this.audio.audioService != null && this.audio.seekBar != null) {
			int position = this.audio.audioService.getPosition();
			// A position of -1 shows "0:00" on the label, while the bar still gets -1.
			if (position != -1) {
				this.audio.seekBar.setProgress(position);
				this.audio.setCurrentTimeText(TimeFormatter.format(position));
			} else {
				this.audio.seekBar.setProgress(position);
				this.audio.setCurrentTimeText("0:00");
			}
			if (this.audio.audioService.isPlaying()) {
				this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
			}
		}
	}
}
