package com.DraleRo.OumKalthoum;

final class ProgressUpdater5 implements Runnable {
	final Audio95424 activity;

	ProgressUpdater5(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
	if ( activity.audioService != null ) {
	boolean enabled = (activity.seekBar != null);
	if ( enabled ) {
	// track the current position in seekBar
	int currentPosition = activity.audioService.getPosition();
	// A position of -1 is treated as no position: the bar receives -1 and the label shows 0:00.
	if ( currentPosition != -1 ) {
	// show track position by seek bar and text view
	activity.seekBar.setProgress(currentPosition);
	activity.setCurrentTime(TimeFormatter.format(currentPosition));
	}
	else {
	activity.seekBar.setProgress(currentPosition);
	activity.setCurrentTime("0:00");
	}
	// The updater reposts itself every 1000 ms only while playing, and stops once playback stops.
	if ( activity.audioService.isPlaying() ) {
	// repeat progress updates
	activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
	}
	}
	else {
	// Without a seek bar, the track state is refreshed instead of the progress.
	}
	}
	}
}
