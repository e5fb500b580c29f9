/*
 * Copies the audio service's position into the seek bar and the current-time label. While the
 * service is playing, it reposts activity.seekUpdater one second later.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdateRunnable18
  implements Runnable
{
  final Audio94058 activity;
  
  ProgressUpdateRunnable18(Audio94058 paramAudio94058)
  {
    this.activity = paramAudio94058;
  }
  
  @Override
  public final void run()
  {
    if (this.activity.audioService != null)
    {
      if (this.activity.seekBar != null)
      {
        int i = this.activity.audioService.getPosition();
        // A position of -1 is still written to the bar, but the label shows 0:00.
        if (i != -1)
        {
          this.activity.seekBar.setProgress(i);
          this.activity.setCurrentTime(TimeFormatter.format(i));
        }
        else
        {
          this.activity.seekBar.setProgress(i);
          this.activity.setCurrentTime("0:00");
        }
        // Once the service stops playing, no repost is made and the update chain ends.
        if (this.activity.audioService.isPlaying()) {
          this.activity.seekBar.postDelayed(this.activity.seekUpdater, 1000L);
        }
      }
      else
      {
      }
    }
  }
}
