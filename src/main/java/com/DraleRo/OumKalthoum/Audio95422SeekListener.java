/*
 * Turns user drags on an Audio95422 seek bar into seek requests on the owner's audio service, and
 * keeps the elapsed-time label in step with the thumb.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class Audio95422SeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio95422 owner;

   Audio95422SeekListener(Audio95422 owner) {
      this.owner = owner;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // Reacts only to user drags. Seeks only while this playlist plays, yet the time label always
      // follows the thumb.
      if (fromUser && this.owner.audioService != null) {
         if (this.owner.isPlayingThisPlaylist()) {
            // progress is passed through unchanged. The bar's scale therefore matches the
            // service's position units, since the progress updater fills the bar from getPosition.
            this.owner.audioService.seekTo(progress);
         }

         this.owner.setCurrentTime(TimeFormatter.format(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
