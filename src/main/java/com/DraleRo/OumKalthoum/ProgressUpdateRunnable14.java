/*
 * Copies the service's playback position into the seek bar and the current-time text, and re-posts
 * itself every second while playback continues.
 */
package com.DraleRo.OumKalthoum;

@SuppressWarnings("WeakerAccess")
final class ProgressUpdateRunnable14 implements Runnable
{
	final Audio94043 owner;
	ProgressUpdateRunnable14(final Audio94043 owner){
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		if (owner.audioService != null)
		{
			if (owner.seekBar != null)
			{
				final int millis = owner.audioService.getPosition();
				// A position of -1 is still passed to setProgress, but the time text shows "0:00".
				if (millis != -1)
				{
					owner.seekBar.setProgress(millis);
					owner.setCurrentTime(TimeFormatter.format(millis));
				}
				else
				{
					owner.seekBar.setProgress(millis);
					owner.setCurrentTime("0:00");
				}
				
				//Repeat after a small delay if reqd.
				if (owner.audioService.isPlaying()) {
					// Once playback stops, nothing is re-posted, so the loop has to be posted
					// again to resume.
					owner.seekBar.postDelayed(owner.progressUpdater, 1000L);
				}
			}
			else {
			}
		}
	}
	
}
