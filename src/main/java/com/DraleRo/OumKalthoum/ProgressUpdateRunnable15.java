/*
 * Copies the audio service's playback position to the seek bar and the current-time text. While
 * the service is playing, it reschedules player.progressUpdater every 1000 ms.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable15 implements Runnable {

	/** Reference to parent player class */
	private final Audio94045 player;

	ProgressUpdateRunnable15(final Audio94045 player) {
		this.player = player;
	}
	
	@Override
	public final void run() {
		int currentPosition;
		if (player.audioService != null) {
			if(player.seekBar != null) {
				currentPosition = player.audioService.getPosition();
				// A position of -1 is still passed to the seek bar, but the text shows 0:00.
				if (currentPosition != -1) {
					player.seekBar.setProgress(currentPosition);
					player.setCurrentTimeText(TimeFormatter.format(currentPosition));
				} else {
					player.seekBar.setProgress(currentPosition);
					player.setCurrentTimeText("0:00");
				}
				
				if(player.audioService.isPlaying()){
					player.seekBar.postDelayed(player.progressUpdater, 1000);
				}
				
			} else {
			}
		}
	}

}
