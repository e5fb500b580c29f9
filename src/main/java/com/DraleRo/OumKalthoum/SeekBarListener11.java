/*
 * Turns the user's drags on the seek bar into seeks on the player service and shows the dragged
 * position as the current time.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

@SuppressWarnings("WeakerAccess")
final class SeekBarListener11 implements SeekBar.OnSeekBarChangeListener
{
	final Audio94043 owner;
	SeekBarListener11(final Audio94043 owner) {
		this.owner = owner;
	}

	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Progress set by code arrives with fromUser false and is ignored, so position updates
		// never cause a seek.
		if (fromUser)
		{
			if (owner.audioService != null)
			{
				//Dont seek if no playlist playing.
				if (owner.isPlayingPlaylist()) {
					owner.audioService.seekTo(progress);
				}
				// The time text follows the drag even when no playlist is playing and no seek
				// happens.
				owner.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar) {
		
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar) {
		
	}
	
}
