/*
 * Finishes a track-info lookup on an Audio95422 screen once metadata is in hand, replacing the
 * loading dialog with the info dialog.
 */
package com.DraleRo.OumKalthoum;

/**
 * Drops dialog 3, updates the track info, sets the flag, then shows dialog 2.
 */
final class Audio95422TrackInfoReadyTask implements Runnable {
   final Audio95422 owner;
   final AudioItem item;
   final TrackMetadata metadata;

   Audio95422TrackInfoReadyTask(Audio95422 owner, AudioItem item, TrackMetadata metadata) {
      this.owner = owner;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.showShoutcastInfo(this.item, this.metadata);
      // Reset so the new info opens scrolled to the top instead of where the previous one was
      // left.
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
   }
}
