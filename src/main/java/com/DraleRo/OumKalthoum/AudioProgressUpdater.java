/*
 * Refreshes the seek bar and current-time text from the audio service's position. While the
 * service keeps playing, it posts audio.progressUpdater to run again one second later.
 */
package com.DraleRo.OumKalthoum;

final class AudioProgressUpdater implements Runnable {
	final Audio95483 audio;
	
	AudioProgressUpdater(Audio95483 audio) {
		this.audio = audio;
	}
	
	/*
	 * Runnable method for updating the seek bar progress and current time 
	 */
	public final void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int currentPos = audio.audioService.getPosition();
				
				// A position of -1 still goes to the seek bar, but the time text shows "0:00".
				if (currentPos != -1) {
					audio.seekBar.setProgress(currentPos);
	        		audio.setCurrentTime(audio.formatTime(currentPos));
		        } else {
		        	audio.seekBar.setProgress(currentPos);
		        	audio.setCurrentTime("0:00");
		        }
				
				if (audio.audioService.isPlaying()) {
					audio.seekBar.postDelayed(audio.progressUpdater, 1000);
				}
				
			} else {
			}
		}
	}
}
