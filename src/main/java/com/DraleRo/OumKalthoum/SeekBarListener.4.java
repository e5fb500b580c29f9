package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
   final Audio95422 owner;

   SeekBarListener(Audio95422 owner) {
      this.owner = owner;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // Reacts only to user drags. Seeks only while this playlist plays, yet the time label always
      // follows the thumb.
      if (fromUser && this.owner.audioService != null) {
         if (this.owner.isPlayingThisPlaylist()) {
            this.owner.audioService.seekTo(progress);
         }

         this.owner.setCurrentTime(Audio95422.formatTime(progress));
      }
   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
