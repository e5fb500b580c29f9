/*
 * Seek bar listener for Audio95496 that acts only on user changes: with a service bound, it seeks
 * when playback is active and in either case shows the dragged position as time text.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListenerCompact implements SeekBar.OnSeekBarChangeListener {
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			// Without a service, a drag changes neither playback nor the label.
			if (screen.audioService != null) {
				if (screen.isPlaybackActive())
					screen.audioService.seekTo(progress);
				
				screen.setCurrentTime(Audio95496.formatTime(progress));
			}
		}
	}
	
	final Audio95496 screen;
		
		ProgressSeekListenerCompact(Audio95496 screen) {
			this.screen = screen;
		}
	
}
