/*
 * Updates the Audio95489 seek bar and time label from the service position. While the service is
 * playing, it reposts seekRunnable on the seek bar every 1000 ms, so the updates stop on the first
 * run after playback stops.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable22 implements Runnable
{
	private final Audio95489 audio;
	
	ProgressUpdateRunnable22(Audio95489 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if(this.audio.audioService != null)
		{
			if(this.audio.seekBar == null)
			{
			}
			else
			{
				int mPos = this.audio.audioService.getPosition();
				// A position of -1 is still passed to the bar as is, but the label shows 0:00
				// instead of a formatted time.
				if(mPos != -1)
				{
					this.audio.seekBar.setProgress(mPos);
					this.audio.setCurrentTime(TimeFormatter.format(mPos));
				}
				else
				{
					this.audio.seekBar.setProgress(mPos);
					this.audio.setCurrentTime("0:00");
				}
				if(this.audio.audioService.isPlaying())
				{
					// The repost only happens while playing, so a paused or stopped service ends
					// the update cycle.
					this.audio.seekBar.postDelayed(this.audio.seekRunnable, 1000);
				}
			}
		}
	}
}
