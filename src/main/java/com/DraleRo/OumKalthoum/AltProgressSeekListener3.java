/*
 * Handles drags on the progress slider. Only user-made changes act: the playback position is moved
 * when the activity is playing its playlist, and the time label then shows the dragged position.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class AltProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener {
	final Audio95428 activity;

	AltProgressSeekListener3(Audio95428 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	// Changes set from code, such as progress updates, end here, so they never trigger a seek.
	if ( fromUser ) {
	int duration;
	if ( activity.audioService != null ) {
	boolean playingList = activity.isPlayingPlaylist();
	// If another list is playing, no seek is made, but the label still follows the slider.
	if ( playingList ) {
	// seek to the slider position
	activity.audioService.seekTo(progress);
	}
	duration = progress;
	// The label is updated only while a service is bound; with none, the drag has no effect.
	String formattedTime = TimeFormatter.format(duration);
	// update display
	activity.setCurrentTime(formattedTime);
	}
	}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
