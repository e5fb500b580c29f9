/*
 * Refreshes the seek bar and current-time label from the service position and reposts the
 * activity's positionUpdater every 1000 ms while playing.
 */
package com.DraleRo.OumKalthoum;

final class PositionUpdater implements Runnable {
	final Audio94052 audio;

	PositionUpdater(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (this.audio.audioService != null) {
			if (this.audio.seekBar != null) {
				int newPosition = this.audio.audioService.getPosition();
				// A position of -1 is still written to the seek bar, but the label shows "0:00".
				if (newPosition != -1) {
					this.audio.seekBar.setProgress(newPosition);
					this.audio.setTimeCurrent(TimeFormatter.format(newPosition));
				} else {
					this.audio.seekBar.setProgress(newPosition);
					this.audio.setTimeCurrent("0:00");
				}
				// Rescheduling stops once the service is not playing, so updates end until
				// something posts the runnable again.
				if (this.audio.audioService.isPlaying()) {
					this.audio.seekBar.postDelayed(
							this.audio.positionUpdater, 1000L);
				}
			} else {
			}
		}
	}
}
