/*
 * Copies the audio service's position into the seek bar and the current-time text, then posts
 * activity.progressUpdater again after 1000 ms while playback continues.
 */
package com.DraleRo.OumKalthoum;

final class ProgressRunnable implements Runnable {	
	final Audio94042 activity;
	
	ProgressRunnable(Audio94042 activity){
		this.activity = activity;
	}
	
	public void run() {
		if (activity.audioService == null){
			return;
		}
	
        if (activity.seekBar != null)
        {
            int dur = activity.audioService.getPosition();
            
            // 0xFFFFFFFF is -1 as an int; that position shows "0:00" instead of a formatted time.
            if (dur != 0xFFFFFFFF)
            {
                activity.seekBar.setProgress(dur);
                activity.setCurrentTime(TimeFormatter.format(dur));
            }
            else
            {
                activity.seekBar.setProgress(dur);                
                activity.setCurrentTime("0:00");
            }            
            
            // The update chain stops once playback is not playing, or earlier when the service or
            // seek bar is null.
            if (activity.audioService.isPlaying()){
            	activity.seekBar.postDelayed(activity.progressUpdater, 1000L);            
            }
        }
        else{
        }
	}
}
