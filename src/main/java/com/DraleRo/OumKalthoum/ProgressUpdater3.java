/*
 * Copies the player position into the seek bar and time label, then reposts audio.progressUpdater
 * one second later while playback goes on, so updates stop once playing ends. A position of -1
 * shows 0:00; with no bound service or no seek bar nothing happens and nothing is reposted.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdater3 implements Runnable
{
    final Audio95414 audio;
    
    ProgressUpdater3(Audio95414 audio95414)
    {
        audio = audio95414;
    }

    @Override
    public void run()
    {
        if(audio.audioService != null) {
            if(audio.seekBar != null) {
                final int cp = audio.audioService.getPosition();
                if(cp != -1) {
                    audio.seekBar.setProgress(cp);
                    audio.setCurrentTime(TimeFormatter.format(cp));
                }
                else {
                    audio.seekBar.setProgress(cp);
                    audio.setCurrentTime("0:00");
                }
                if(audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
            }
        }
    }
}
