/*
 * Seeks playback while the user drags the seek bar and updates the elapsed-time text. Changes made
 * in code, and changes made while the audio service is null, are ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener7 implements SeekBar.OnSeekBarChangeListener {

	SeekBarListener7(final Audio94035 audio) {
		this.audio = audio;
	}

	final Audio94035 audio;

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int value, final boolean fromUser) {
		if ((fromUser) && (this.audio.audioService != null)) {
			// Seeks only while a playlist is active, but the time text follows the thumb either
			// way.
			if (this.audio.isPlaylistActive()) {
				this.audio.audioService.seekTo(value);
			}
			this.audio.setCurrentTimeText(TimeFormatter.format(value));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
	}
}
