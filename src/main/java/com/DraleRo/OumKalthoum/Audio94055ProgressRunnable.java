package com.DraleRo.OumKalthoum;

/**
 * Updates the playback seek bar and current time while the service reports progress.
 */
final class Audio94055ProgressRunnable implements Runnable {
	private final Audio94055 audio;
	
	Audio94055ProgressRunnable(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int progress = audio.audioService.getPosition();
				// -1 still goes to setProgress; the label shows 0:00 instead of a formatted time.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);
					audio.setTimeCurrent(TimeFormatter.format(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setTimeCurrent("0:00");
				}
				// continue polling while playing
				if (audio.audioService.isPlaying()) {
					// Polling ends by itself once isPlaying() is false; progressRunnable must be posted
					// again to resume.
					audio.seekBar.postDelayed(audio.progressRunnable, 1000);
				}
			} else {
			}
		}
	}
}
