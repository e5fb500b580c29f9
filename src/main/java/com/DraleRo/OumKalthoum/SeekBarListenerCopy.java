/*
 * Seek bar listener for Audio94047 that acts only when the audio service is bound; the touch start
 * and stop callbacks do nothing.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Seek bar listener that forwards user-initiated progress changes to the audio service.
 */
final class SeekBarListenerCopy implements SeekBar.OnSeekBarChangeListener {

	final Audio94047 activity;

	SeekBarListenerCopy(final Audio94047 activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(final SeekBar streaming, final int progress,
		final boolean fromuser) {
		// Programmatic setProgress calls, such as the periodic progress update, arrive with
		// fromuser false and are ignored here.
		if (fromuser && activity.audioService != null) {
			if (activity.isPlayingPlaylist()) {
				activity.audioService.seekTo(progress);
			}

			activity.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekbar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekbar) {
	}
}
