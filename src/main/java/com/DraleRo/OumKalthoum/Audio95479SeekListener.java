/*
 * Links seek bar drags on Audio95479 to the playback service. Changes made in code, such as those
 * from the progress tick, arrive with fromUser false and are ignored, so they never loop back into
 * seekTo.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * A drag of the seek bar seeks the service while it plays this playlist; the time follows the
 * thumb either way.
 */
final class Audio95479SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio95479 activity;

	Audio95479SeekListener(Audio95479 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && activity.audioService != null) {
			if (activity.isServicePlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
