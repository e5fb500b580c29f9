/*
 * Turns seek-bar drags into seeks on playbackService and keeps the time label in step with the
 * thumb; the touch start and stop events are not used.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio94053SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio94053 audio;

	Audio94053SeekBarListener(Audio94053 audio) {
		this.audio = audio;
	}

	/**
	 * Only user drags act here. Programmatic setProgress calls arrive with fromUser false and are
	 * ignored.
	 */
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (fromUser && this.audio.playbackService != null) {
			// The time label follows the drag even when canSeek() is false and no seek happens.
			if (this.audio.isPlayingPlaylist()) {
				// The seek happens only while the playlist is playing, and the progress value goes
				// to seekTo unchanged.
				this.audio.playbackService.seekTo(progress);
			}
			this.audio.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
