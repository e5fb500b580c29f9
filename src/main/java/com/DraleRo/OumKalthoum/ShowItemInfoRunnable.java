package com.DraleRo.OumKalthoum;

/**
 * Drops dialog 3, fills in the track info, sets the flag, then opens dialog 2 and sets the title
 * from the item id.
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
      Audio95421.showItemInfo(this.owner, this.item, this.metadata);
      Audio95421.updateControls(this.owner);
      this.owner.showingTrackInfo = true;
      this.owner.showDialog(2);
      Audio95421.setTrackTitle(this.owner, this.item.getId());
   }
}
