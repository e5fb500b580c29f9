/*
 * Refreshes an Audio95422 screen's seek bar and elapsed-time label from the bound audio service's
 * playback position. While playback continues, it posts the owner's progressUpdater again one
 * second later. All state lives on the owner: this runnable only reads the service and writes the
 * owner's views.
 */
package com.DraleRo.OumKalthoum;

final class Audio95422ProgressUpdater implements Runnable {
   final Audio95422 owner;

   Audio95422ProgressUpdater(Audio95422 owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {
      // Does nothing until the service is bound. A missing service or seek bar also schedules no
      // repost, so the refresh chain stops here until something posts it again.
      if (this.owner.audioService != null) {
         if (this.owner.seekBar != null) {
            int position = this.owner.audioService.getPosition();
            // -1 means no known position: the bar is given -1 and the label reads 0:00.
            if (position != -1) {
               this.owner.seekBar.setProgress(position);
               this.owner.setCurrentTime(TimeFormatter.format(position));
            } else {
               this.owner.seekBar.setProgress(position);
               this.owner.setCurrentTime("0:00");
            }

            if (this.owner.audioService.isPlaying()) {
               // Reposts every second only while playing; when playback stops the updates cease
               // until posted again.
               this.owner.seekBar.postDelayed(this.owner.progressUpdater, 1000L);
            }
         } else {
         }
      }
   }
}
