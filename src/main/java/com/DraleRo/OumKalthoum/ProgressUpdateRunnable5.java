/*
 * Updates the Audio95488 seek bar and time label from the service position. While the service is
 * playing, it reposts progressRunnable every 1000 ms through the seek bar, so the cycle ends on
 * the first run after playback stops.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable5 implements Runnable
{
	private final Audio95488 audio;
	
	ProgressUpdateRunnable5(Audio95488 audio)
	{
		this.audio = audio;
	}
	
	@Override
	public final void run()
	{
		if(this.audio.audioService != null)
		{
			// Without a seek bar it posts nothing.
			if(this.audio.seekBar == null)
			{
			}
			else
			{
				int mPos = this.audio.audioService.getPosition();
				// When the position is -1, the bar still receives -1 but the label is set to 0:00
				// rather than formatted by formatTime.
				if(mPos != -1)
				{
					this.audio.seekBar.setProgress(mPos);
					this.audio.setCurrentTime(Audio95488.formatTime(mPos));
				}
				else
				{
					this.audio.seekBar.setProgress(mPos);
					this.audio.setCurrentTime("0:00");
				}
				if(this.audio.audioService.isPlaying())
				{
					// This is posted through the seek bar, so it runs on that view's thread, one
					// second after this run.
					this.audio.seekBar.postDelayed(this.audio.progressRunnable, 1000);
				}
			}
		}
	}
}
