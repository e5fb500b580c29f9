/*
 * Copies the service position to the seek bar and time text, and reposts the activity's
 * progressRunnable a second later while playing, so updates stop once playback does.
 */
package com.DraleRo.OumKalthoum;

final class Audio95417ProgressRunnable implements Runnable {

	final Audio95417 audio;

	Audio95417ProgressRunnable(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int pos = audio.audioService.getPosition();
				if (pos != -1) {
					audio.seekBar.setProgress(pos);
					audio.setCurrentTime(TimeFormatter.format(pos));
				}
				else {
					// A -1 position still goes to the seek bar unchanged.
					audio.seekBar.setProgress(pos);
					// Without a position, show a zero time
					audio.setCurrentTime("0:00");
				}
				if (audio.audioService.isPlaying())
					// Update again in a second while playing
					audio.seekBar.postDelayed(audio.progressRunnable, 1000);
			}
			else {
			}
		}
	}
}
