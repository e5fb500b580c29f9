/*
 * Seek-bar listener for Audio94054. A user drag with a bound service updates the time label, and
 * also seeks when isPlaylistPlaying is true.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
	final Audio94054 audio;

	SeekListener2(Audio94054 audio) {
		this.audio = audio;
	}

	/**
	 * Only user drags act here. Programmatic setProgress calls arrive with fromUser false and are
	 * ignored.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// A null audioService drops the drag entirely, including the label update.
		if (fromUser && this.audio.audioService != null) {
			// The time label follows the drag even when this playlist is not the one playing.
			if (this.audio.isPlaylistPlaying()) {
				this.audio.audioService.seekTo(progress);
			}
			this.audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop are ignored, so each progress step during a drag is handled as it
	 * arrives.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
