/*
 * Only user drags act: the service seeks just while playback is active, but the time text follows
 * the thumb either way, so progress set from code, as by the progress runnable, is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95417SeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio95417 audio;

	Audio95417SeekListener(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (audio.audioService != null) {
				if (audio.isPlaybackActive())
					// Seek to the position indicated
					audio.audioService.seekTo(progress);
				// Change the time text either if playing or not
				audio.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}

}
