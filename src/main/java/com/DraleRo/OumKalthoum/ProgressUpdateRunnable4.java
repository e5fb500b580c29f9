/*
 * Updates the seek bar and time label from the service's position, then reposts progressUpdater
 * one second later while the service is playing, so the updates repeat only during playback.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable4 implements Runnable {
    final Audio95487 audio;

    ProgressUpdateRunnable4(Audio95487 audio95487)
    {

        super();


        this.audio = audio95487;

	}

	@Override
    public final void run() {

        int i;


        if(this.audio.audioService != null) {

            if(this.audio.seekBar != null) {

                i = this.audio.audioService.getPosition();

	            // Position -1 shows "0:00", although the bar is still given -1.
	            if(i != -1)
	            {
	                this.audio.seekBar.setProgress(i);
	                this.audio.setCurrentTime(TimeFormatter.format(i));
	            } else
	            {
	                this.audio.seekBar.setProgress(i);
	                this.audio.setCurrentTime("0:00");
	            }

	            if(this.audio.audioService.isPlaying()) {

	                // The loop goes on only through the progressUpdater field, so it repeats only
	                // if that field holds this runnable.
	                this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);

	            }

            } else {

                // With no seek bar yet, nothing is updated.

            }

        }

    }

}
