/*
 * Turns user drags of the seek bar into seeks on the audio service of Audio94045 and echoes the
 * dragged position in the current-time text.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener12 implements SeekBar.OnSeekBarChangeListener {
	
	/** Reference to activity */
	private final Audio94045 player;

	SeekBarListener12(final Audio94045 player) {
		this.player = player;
		
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		// Calls with fromUser false and calls made before the service connects change nothing.
		if (fromUser && this.player.audioService != null) {
			// The time text still updates when another playlist is playing and no seek happens.
			if(this.player.isPlayingOurPlaylist()) {
				this.player.audioService.seekTo(progress);
			}
			this.player.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {}
}
