/*
 * Self-rescheduling runnable that copies the playback service's position to the seek bar and the
 * formatted time label. A position of -1 still goes to the seek bar, but the label shows "0:00".
 */
package com.DraleRo.OumKalthoum;

final class PlayerProgressUpdater implements Runnable {
   final Audio95476 activity;

   PlayerProgressUpdater(Audio95476 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.audioService != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            // The activity's positionUpdater is posted again after 1000 ms only while playing, so
            // the chain stops once playback ends or the service or seek bar is missing.
            if(this.activity.audioService.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
         } else {
         }
      }

   }
}
