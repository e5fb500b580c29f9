package com.DraleRo.OumKalthoum;

final class PlayerProgressUpdater implements Runnable {
   final Audio95476 activity;

   PlayerProgressUpdater(Audio95476 activity) {
      this.activity = activity;
   }

   @Override
   public final void run() {
      if(this.activity.service != null) {
         if(this.activity.seekBar != null) {
            int position = this.activity.service.getCurrentPosition();
            // A position of -1 shows 0:00, and setProgress clamps the -1 to the bar's minimum.
            if(position != -1) {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime(Audio95476.access$3000(position));
            } else {
               this.activity.seekBar.setProgress(position);
               this.activity.setCurrentTime("0:00");
            }

            // The self-repost happens only while playing, so a pause or stop ends the
            // once-a-second refresh until positionUpdater is posted again.
            if(this.activity.service.isPlaying()) {
               this.activity.seekBar.postDelayed(this.activity.positionUpdater, 1000L);
            }
         } else {
            Audio95476.access$4000();
         }
      }

   }
}
