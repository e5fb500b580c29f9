/*
 * Copies the audio service's playback position into the owner's seek bar and current-time label,
 * then posts the owner's progressUpdater again one second later while the service reports playing.
 */
package com.DraleRo.OumKalthoum;

final class Audio95421ProgressRunnable implements Runnable {
   final Audio95421 owner;

   Audio95421ProgressRunnable(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // Without a service or a seek bar the run does nothing and posts nothing, so the periodic
      // updates stop.
      if (this.owner.audioService != null) {
         if (this.owner.seekBar != null) {
            int position = this.owner.audioService.getPosition();
            // A position of -1 means none is known: the bar still gets -1 and the label shows
            // 0:00.
            if (position != -1) {
               this.owner.seekBar.setProgress(position);
               this.owner.setCurrentTimeText(TimeFormatter.format(position));
            } else {
               this.owner.seekBar.setProgress(position);
               this.owner.setCurrentTimeText("0:00");
            }

            // The playing check comes after the update, so the final position is still shown once
            // when playback has stopped.
            if (this.owner.audioService.isPlaying()) {
               // Reposts itself every second only while playing; once playback stops the updates
               // end until posted again.
               this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
            }
         } else {
         }
      }

   }
}
