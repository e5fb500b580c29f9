/*
 * Once-a-second updater for Audio95475 that copies the service's position to the seek bar and the
 * formatted time label, showing "0:00" when the position is -1.
 */
package com.DraleRo.OumKalthoum;

final class SeekBarProgressUpdater implements Runnable {
   final Audio95475 activity;

   SeekBarProgressUpdater(Audio95475 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.service != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.service.getPosition();
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            // The activity's positionUpdater is posted again after 1000 ms only while the service
            // is playing; a missing service or seek bar also ends the chain.
            if(this.activity.service.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
         } else {
         }
      }

   }
}
