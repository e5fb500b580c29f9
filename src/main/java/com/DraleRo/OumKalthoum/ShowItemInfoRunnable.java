package com.DraleRo.OumKalthoum;

/**
 * Drops dialog 3, fills in the track info, sets the flag, then opens dialog 2.
 */
final class ShowItemInfoRunnable implements Runnable {
   final Audio95421 owner;
   final AudioItem item;
   final TrackMetadata metadata;

   ShowItemInfoRunnable(Audio95421 owner, AudioItem item, TrackMetadata metadata) {
      this.owner = owner;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      this.owner.setTrackInfo(this.item, this.metadata);
      this.owner.trackInfoScrollY = 0;
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
   }
}
