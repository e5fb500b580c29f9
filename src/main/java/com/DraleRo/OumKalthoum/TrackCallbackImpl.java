/*
 * Playback listener bound to one item: metadata is passed to the activity's postTrackInfo, and
 * error codes -3 and -1 store the source string in lastMetadataHtml.
 */
package com.DraleRo.OumKalthoum;

final class TrackCallbackImpl implements PlaybackListener2 {
   final Audio95475 activity;
   final AudioItem item;

   TrackCallbackImpl(Audio95475 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onError(String source, int code) {
      String message = "onError: " + code + " for: " + source;
      // Both -3 and -1 fall into the same branch; any other code is ignored.
      switch(code) {
      case -3:
      case -1:
         this.activity.lastMetadataHtml = source;
         return;
      default:
      }
   }

   @Override
   public final void onMetadata(TrackMetadata metadata) {
      // Loaded metadata goes to postTrackInfo together with the item this callback was built for.
      this.activity.postTrackInfo(this.item, metadata);
   }
}
