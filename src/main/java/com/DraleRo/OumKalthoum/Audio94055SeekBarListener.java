package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Forwards user seeks on the playback seek bar to the audio service.
 */
final class Audio94055SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final Audio94055 audio;
	
	Audio94055SeekBarListener(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// only handle user changes, not programmatic
		if (fromUser && audio.audioService != null) {
			// The service is seeked only while the playlist plays; the time label follows the
			// thumb either way.
			if (audio.isPlaylistPlaying()) {
				audio.audioService.seekTo(progress);
			}
			audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
