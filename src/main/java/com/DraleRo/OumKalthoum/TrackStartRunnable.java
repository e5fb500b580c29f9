/*
 * Opens the track-info dialog for Audio95476 from an item and its loaded metadata, handing both to
 * setTrackInfo and resetting the scroll position to the top.
 */
package com.DraleRo.OumKalthoum;

final class TrackStartRunnable implements Runnable {
   final Audio95476 activity;
   final AudioItem item;
   final TrackMetadata track;

   TrackStartRunnable(Audio95476 activity, AudioItem item, TrackMetadata track) {
      this.activity = activity;
      this.item = item;
      this.track = track;
   }

   @Override
   public final void run() {
      // Dialog 3 is removed before dialog 2 opens, and showingTrackInfo is set first.
      this.activity.removeDialog(3);
      this.activity.setTrackInfo(this.item, this.track);
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
