/*
 * Turns user drags of the seek bar into player seeks and updates the time label. Changes made from
 * code are ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener11 implements SeekBar.OnSeekBarChangeListener {
	final Audio95424 activity;

	ProgressSeekListener11(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	if ( fromUser ) {
	// respond to user seek
	int position = 0;
	if ( activity.audioService != null ) {
	// When canSeek is false, no seek happens, but the label still shows the dragged position.
	if ( activity.canSeek() ) {
	activity.audioService.seekTo(progress);
	}
	// The label is updated only while a service is bound; without one, the drag has no effect.
	position = progress;
	activity.setCurrentTime(TimeFormatter.format(position));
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
