/*
 * Seek bar listener for an Audio95483 instance. A user drag seeks the audio service while it plays
 * and always moves the current-time label. Changes made by code, and the start and stop of a
 * touch, do nothing.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95483SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio95483 audio;
	
	Audio95483SeekBarListener(Audio95483 audio) {
		this.audio = audio;
	}
	
	/*
	 * Sets behavior when the SeekBar progress changes
	 */
	public final void onProgressChanged(
		SeekBar seekBar, 
		int progress, 
		boolean fromUser
	) {
		// Only user drags react; progress set by code never causes a seek.
		if (fromUser && audio.audioService != null) {
			// When not playing, no seek is sent, but the time label still follows the drag.
			if (audio.isServicePlaying() == true) {
				// The progress value goes unchanged to seekTo and to TimeFormatter.format, so the
				// bar, the seek and the label all use one unit.
				audio.audioService.seekTo(progress);
			}
			
			/* Update current time field */
			audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	public final void onStartTrackingTouch(SeekBar seekBar) { }

	public final void onStopTrackingTouch(SeekBar seekBar) { }
}
