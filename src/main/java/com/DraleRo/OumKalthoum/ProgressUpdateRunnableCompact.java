/*
 * Copies the service's playback position into Audio95496's seek bar and time label, and does
 * nothing when the service or the seek bar is null.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnableCompact implements Runnable {
	
	@Override
	public final void run() {
		
		// reschedules itself every second while playing
		if (screen.audioService != null) {
			if (screen.seekBar != null) {
				int processed = screen.audioService.getPosition();
				
				// A position of -1 still reaches the seek bar, but the label shows 0:00 rather
				// than a formatted time.
				if (processed != -1) {
					screen.seekBar.setProgress(processed);
					screen.setCurrentTime(Audio95496.formatTime(processed));
				}
				else {
					screen.seekBar.setProgress(processed);
					screen.setCurrentTime("0:00");
				}
				// The runnable posted is whatever seekUpdater holds, and once playing stops no
				// further run is scheduled.
				if (screen.audioService.isPlaying()) {
					screen.seekBar.postDelayed(screen.seekUpdater, 1000);
				}
			}
			else {
			}
		}
	}
	
	final Audio95496 screen;
		
		ProgressUpdateRunnableCompact(Audio95496 screen) {
			this.screen = screen;
		}
	
}
