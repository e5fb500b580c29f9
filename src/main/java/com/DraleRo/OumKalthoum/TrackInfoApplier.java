/*
 * Shows item info without looked-up tags: removes dialog 3 and clears the pending lookup. It fills
 * the track-info fields with the item's title and description, leaves artist, album, year and
 * shoutcast empty, resets the scroll position and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoApplier implements Runnable {
   final Audio95475 activity;
   final AudioItem item;

   TrackInfoApplier(Audio95475 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void run() {
      this.activity.removeDialog(3);
      this.activity.infoTask = null;
      this.activity.pendingItem = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoUrl = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
