/*
 * Sets the seek bar and time label from the service position, then re-posts itself every second
 * through the seek bar for as long as the service is playing.
 */
package com.DraleRo.OumKalthoum;

final class ProgressUpdater4 implements Runnable {
  final Audio95418 audio;
  
  ProgressUpdater4(Audio95418 paramAudio95418) {
    this.audio = paramAudio95418;
  }
  
  public final void run() {
    if (this.audio.audioService == null)
      return; 
    if (this.audio.seekBar != null) {
      int i = this.audio.audioService.getPosition();
      // For -1, the bar still receives -1 and the label reads 0:00.
      if (i != -1) {
        this.audio.seekBar.setProgress(i);
        this.audio.setCurrentTime(TimeFormatter.format(i));
      } else {
        this.audio.seekBar.setProgress(i);
        this.audio.setCurrentTime("0:00");
      } 
      if (this.audio.audioService.isPlaying())
        this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L); 
    } else {
    } 
  }
}
