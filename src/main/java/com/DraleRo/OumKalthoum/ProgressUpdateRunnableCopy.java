/*
 * Refreshes the Audio94047 seek bar and current-time text from the service position, and schedules
 * activity.seekUpdater again after 1000 ms.
 */
package com.DraleRo.OumKalthoum;

/**
 * Periodic progress update for the seek bar.
 */
final class ProgressUpdateRunnableCopy implements Runnable {

	final Audio94047 activity;

	ProgressUpdateRunnableCopy(final Audio94047 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		if (activity.audioService == null) {
			return;
		}
			if (activity.seekBar != null) {
				final int seek = activity.audioService.getPosition();

				if (seek != -1) {
					activity.seekBar.setProgress(seek);
					activity.setCurrentTimeText(TimeFormatter.format(seek));
				} else {
					activity.seekBar.setProgress(seek);
					activity.setCurrentTimeText("0:00");
				}

				// The loop continues only while isPlaying() holds; the first run after playback
				// stops ends the chain.
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			} else {
				// Without a seek bar nothing is rescheduled.
			}
	}
}
