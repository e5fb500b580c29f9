package com.DraleRo.OumKalthoum;

/**
 * Drops dialog 3, updates the track info, sets the flag, then shows dialog 2 and sets the title
 * from the item id.
 */
final class UpdateTrackInfoRunnable implements Runnable {
   final Audio95422 owner;
   final AudioItem item;
   final TrackMetadata metadata;

   UpdateTrackInfoRunnable(Audio95422 owner, AudioItem item, TrackMetadata metadata) {
      this.owner = owner;
      this.item = item;
      this.metadata = metadata;
   }

   @Override
   public final void run() {
      this.owner.removeDialog(3);
      Audio95422.updateTrackInfo(this.owner, this.item, this.metadata);
      Audio95422.updateControls(this.owner);
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
      Audio95422.setTrackTitle(this.owner, this.item.getId());
   }
}
