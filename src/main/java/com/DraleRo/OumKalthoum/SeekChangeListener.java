/*
 * Seek-bar listener for Audio95421. It forwards user drags to the owner's audio service and to its
 * time text, following the same pattern as the other screens' seek listeners.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

/**
 * Keeps no state beyond the owner, and touch start and stop do nothing.
 */
final class SeekChangeListener implements SeekBar.OnSeekBarChangeListener {
   final Audio95421 owner;

   SeekChangeListener(Audio95421 owner) {
      this.owner = owner;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      // Only user drags act. Seeking happens only while this playlist is playing, but the time
      // label follows the thumb either way.
      if (fromUser && this.owner.audioService != null) {
         if (this.owner.isPlayingPlaylist()) {
            this.owner.audioService.seekTo(progress);
         }

         // setCurrentTimeText gets TimeFormatter's text for the raw progress value.
         this.owner.setCurrentTimeText(TimeFormatter.format(progress));
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
