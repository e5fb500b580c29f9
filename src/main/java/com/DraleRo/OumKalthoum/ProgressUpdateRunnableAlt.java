/*
 * Moves the seek bar and time label to the service's position, formatted by formatTime, then posts
 * progressRunnable again after 1000 ms while playing. Pausing or stopping ends the loop.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnableAlt implements Runnable {
	final Audio95492 activity;
	ProgressUpdateRunnableAlt(Audio95492 p1) {
		activity=p1;
	}

	@Override
	public final void run() {
		if(activity.audioService!=null) {
			if(activity.seekBar!=null) {
				int position=activity.audioService.getPosition();
				// A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
				// a formatted time.
				if(position!=-1) {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio95492.formatTime(position));
				} else {
					activity.seekBar.setProgress(position);
					activity.setCurrentTime("0:00");
				}
				if(activity.audioService.isPlaying())
					activity.seekBar.postDelayed(activity.progressRunnable,1000);
			}
		}
	}
}
