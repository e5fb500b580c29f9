/*
 * Seek bar listener that acts only on user drags: with a service present, it seeks when this
 * playlist is the one playing and in either case sets the time label to the dragged position.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener4 implements SeekBar.OnSeekBarChangeListener {
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) { }
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser) {
			if (screen.audioService != null) {
				if (screen.isPlayingThisPlaylist())
					screen.audioService.seekTo(progress);
				
				screen.setTimeCurrent(TimeFormatter.format(progress));
			}
		}
	}
	
	final Audio95495 screen;
		
		ProgressSeekListener4(Audio95495 screen) {
			this.screen = screen;
		}
	
}
