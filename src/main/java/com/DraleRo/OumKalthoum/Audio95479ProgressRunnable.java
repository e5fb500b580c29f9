/*
 * A self-rescheduling progress tick for Audio95479. It reads the service position once, applies it
 * to the seek bar and time label, and posts itself again through the seek bar 1000 ms later while
 * the service reports playing. Once playback stops the chain ends until something posts it again.
 */
package com.DraleRo.OumKalthoum;

/**
 * Moves the seek bar and the time to the service's position, and runs again a second later while
 * playing.
 */
final class Audio95479ProgressRunnable implements Runnable {

	final Audio95479 activity;

	Audio95479ProgressRunnable(Audio95479 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService != null && activity.seekBar != null) {
			int position = activity.audioService.getPosition();
			activity.seekBar.setProgress(position);
			// -1 means no position, shown as 0:00.
			if (position != -1) {
				activity.setCurrentTimeText(TimeFormatter.format(position));
			}
			else {
				activity.setCurrentTimeText("0:00");
			}
			if (activity.audioService.isPlaying()) {
				activity.seekBar.postDelayed(activity.progressRunnable, 1000);
			}
		}
	}
}
