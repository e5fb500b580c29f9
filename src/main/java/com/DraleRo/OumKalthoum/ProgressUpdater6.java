/*
 * Polling step for Audio95474. It copies the service position into the seek bar and the time
 * label, and the loop continues through activity.seekUpdater, which is posted on the bar.
 */
package com.DraleRo.OumKalthoum;

/**
 * Updates the seek bar and the current time from the audio service's progress,
 * rescheduling itself every second while the service is playing.
 */
final class ProgressUpdater6 implements Runnable {

	final Audio95474 activity;
	
	ProgressUpdater6(Audio95474 activity) {
		this.activity = activity;
	}

	public final void run() {
		if(activity.audioService != null) {
			if(activity.seekBar != null) {
				// The position goes straight into setProgress, so the bar's max must be in the
				// same units that getPosition returns.
				final int trackProgressMillis = activity.audioService.getPosition();

				// -1 means no progress is known, so the label shows 0:00 instead of a formatted
				// time.
				if(trackProgressMillis != -1) {
					activity.seekBar.setProgress(trackProgressMillis);
					activity.setCurrentTime(Audio95474.formatTime(trackProgressMillis));
				}
				else {
					// setProgress(-1) still runs, and SeekBar clamps it to its minimum, so the bar
					// shows as empty.
					activity.seekBar.setProgress(trackProgressMillis);
					activity.setCurrentTime("0:00");
				}

				//Keep the progress updater going while the service is playing.
				if(activity.audioService.isPlaying()) {
					// This posts activity.seekUpdater rather than this object, so the loop ends
					// once playback stops or once that field refers to another Runnable.
					activity.seekBar.postDelayed(activity.seekUpdater, 1000L);
				}
			}
			else {
				// Without a seek bar, nothing is rescheduled.
			}
		}
	}

}
