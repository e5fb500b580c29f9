/*
 * Forwards only user-made seek bar moves on Audio94046: the service seeks only when
 * isPlayingPlaylist() is true, yet the current-time text is updated even when no seek happens.
 * Touch start and stop are ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener13 implements SeekBar.OnSeekBarChangeListener {

	final Audio94046 activity;

	SeekBarListener13(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar streaming, final int progress,
		final boolean fromuser) {
		if (fromuser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekbar) {
	}
}
