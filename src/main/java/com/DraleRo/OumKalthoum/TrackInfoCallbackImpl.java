/*
 * Receives looked-up tags for one item and opens the track-info dialog with them. A null info
 * yields empty artist, album and year, so the dialog still opens with the title and description.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallbackImpl implements OnMetadataLoadedListener {
   final Audio95475 activity;
   final AudioItem item;

   TrackInfoCallbackImpl(Audio95475 activity, AudioItem item) {
      this.activity = activity;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo info) {
      // Dialog 3 is removed and infoTask cleared first, so a later cancel of the waiting dialog
      // finds no task to stop.
      this.activity.removeDialog(3);
      this.activity.infoTask = null;
      this.activity.trackInfoTitle = this.item.getTitle();
      if(info != null) {
         this.activity.trackInfoArtist = info.getArtist();
         this.activity.trackInfoAlbum = info.getAlbum();
         this.activity.trackInfoYear = info.getYear();
      } else {
         this.activity.trackInfoArtist = "";
         this.activity.trackInfoAlbum = "";
         this.activity.trackInfoYear = "";
      }

      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoUrl = this.item.getDescription();
      this.activity.trackInfoScrollY = 0;
      this.activity.showingTrackInfo = true;
      this.activity.pendingItem = null;
      this.activity.showDialog(2);
   }
}
