/*
 * Handles seek bar changes on an Audio95489. A user drag seeks the service only while this
 * activity's playlist is playing, and the time label always shows the dragged position.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class PlayerSeekListener2 implements SeekBar.OnSeekBarChangeListener
{
	private final Audio95489 audio;
	
	PlayerSeekListener2(Audio95489 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// fromUser is false for setProgress calls made in code, so progress updates never loop
		// back into seekTo.
		if(fromUser && this.audio.audioService != null)
		{
			boolean can = this.audio.isPlayingPlaylist();
			if(can)
			{
				this.audio.audioService.seekTo(progress);
			}
			// The time label is formatted with TimeFormatter.format, including when no seek was
			// made.
			this.audio.setCurrentTime(TimeFormatter.format(progress));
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
