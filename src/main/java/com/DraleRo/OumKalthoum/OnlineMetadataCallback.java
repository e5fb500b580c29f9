/*
 * A PlaybackListener2 that serves one item of Audio95421. Metadata is shown through showItemInfo,
 * and error codes -1 and -3 record the failing source in the owner's lastBadHtml field.
 */
package com.DraleRo.OumKalthoum;

final class OnlineMetadataCallback implements PlaybackListener2 {
   final Audio95421 owner;
   final AudioItem item;

   OnlineMetadataCallback(Audio95421 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onMetadata(TrackMetadata metadata) {
	   // Metadata is passed on with the item this listener was created for.
	   owner.showItemInfo(item, metadata);
   }

   @Override
   public final void onError(String source, int code) {
      String message = "onError: " + code + " for: " + source;
      // Codes -3 and -1 store the failing source in lastBadHtml; every other code does nothing.
      switch(code) {
      case -3:
      case -1:
         this.owner.lastBadHtml = source;
      default:
      }
   }
}
