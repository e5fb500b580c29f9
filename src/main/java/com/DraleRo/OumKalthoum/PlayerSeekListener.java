/*
 * Handles seek bar changes on an Audio95488. A user drag seeks the service only when this
 * activity's playlist is the one playing, while the time label follows the bar in either case.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class PlayerSeekListener implements SeekBar.OnSeekBarChangeListener
{
	private final Audio95488 audio;
	
	PlayerSeekListener(Audio95488 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// Changes made in code, such as the periodic setProgress updates, arrive with fromUser
		// false and are ignored, so they never trigger a seek.
		if(fromUser && this.audio.audioService != null)
		{
			boolean can = this.audio.isPlayingThisPlaylist();
			if(can)
			{
				this.audio.audioService.seekTo(progress);
			}
			// The label is updated even without a seek, so it shows the dragged position.
			this.audio.setCurrentTime(Audio95488.formatTime(progress));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar bar)
	{
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar bar)
	{
	}
}
