/*
 * Connects Audio94051's seek bar to its audio service, turning user drags into seeks and
 * time-label updates; the progress value is passed straight through as the seek position.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Commande7SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio94051 audio;

	Commande7SeekBarListener(Audio94051 audio) {
		this.audio = audio;
	}

	/**
	 * Only user drags act. The service seeks only while it plays this playlist; the time label
	 * follows the drag either way.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Changes made from code (fromUser false) are ignored, so refreshing the bar's position
		// never seeks the service.
		if (fromUser && this.audio.audioService != null) {
			if (this.audio.isPlayingPlaylist()) {
				this.audio.audioService.seekTo(progress);
			}
			this.audio.setCurrentTimeText(TimeFormatter.format(progress));
		}
	}

	/**
	 * Touch start and stop need no action, because each change is handled as it happens.
	 */
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
