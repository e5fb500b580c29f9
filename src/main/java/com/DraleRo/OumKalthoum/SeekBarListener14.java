/*
 * Applies user seek-bar drags to the audio service and updates the current-time label.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener14 implements SeekBar.OnSeekBarChangeListener {
	final Audio94052 audio;

	SeekBarListener14(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user changes act here, so setProgress calls made by the position updater do not
		// loop back into seekTo.
		if (fromUser && this.audio.audioService != null) {
			// The service seeks only when this activity's playlist is playing, but the label
			// follows the drag in every case.
			if (this.audio.isPlayingPlaylist()) {
				this.audio.audioService.seekTo(progress);
			}
			this.audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
