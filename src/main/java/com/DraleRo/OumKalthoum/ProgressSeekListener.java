/*
 * Seek-bar listener that reacts only to user drags. It seeks the playback service only when this
 * activity's playlist is the one playing, but updates the time label in either case. Nothing
 * happens without a service.
 */
package com.DraleRo.OumKalthoum;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
   final Audio95476 activity;

   ProgressSeekListener(Audio95476 activity) {
      this.activity = activity;
   }

   @Override
   public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
      if(fromUser) {
         if(this.activity.audioService != null) {
            if(this.activity.isPlayingThisPlaylist()) {
               this.activity.audioService.seekTo(progress);
            }

            this.activity.setCurrentTime(TimeFormatter.format(progress));
         }
      }

   }

   @Override
   public final void onStartTrackingTouch(SeekBar bar) {
   }

   @Override
   public final void onStopTrackingTouch(SeekBar bar) {
   }
}
