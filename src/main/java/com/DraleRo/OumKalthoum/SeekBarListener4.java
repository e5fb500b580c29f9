/*
 * Seeks the service to the position the user dragged to, but only while isPlayingPlaylist holds;
 * the time label follows the drag either way. Changes not made by the user, or made with no
 * service bound, are ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener4 implements SeekBar.OnSeekBarChangeListener {
	final Audio95491 activity;
	SeekBarListener4(Audio95491 p1) {
		activity=p1;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar,int progress,boolean fromUser) {
		if(fromUser && activity.audioService!=null) {
			if(activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar p1) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar p1) {
	}

}
