/*
 * Metadata callback bound to one item of Audio95421. When loading ends, it clears the owner's
 * pending item and info task, copies the title and description from the item and the tags from the
 * result into the owner's fields, resets the scroll to the top, and swaps dialog 3 for dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class FileMetadataCallback implements OnMetadataLoadedListener {
   final Audio95421 owner;
   final AudioItem item;

   FileMetadataCallback(Audio95421 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo info) {
      // The progress dialog is removed rather than dismissed, so it is built afresh when shown
      // again.
      this.owner.removeDialog(3);
      // Cleared first so no field from an earlier track survives.
      this.owner.pendingItem = null;
      this.owner.trackInfoTitle = this.item.getTitle();
      // A null result leaves artist, album and year as empty strings, never null; shoutcast is
      // always empty here.
      if (info != null) {
         this.owner.trackInfoArtist = info.getArtist();
         this.owner.trackInfoAlbum = info.getAlbum();
         this.owner.trackInfoYear = info.getYear();
      } else {
         this.owner.trackInfoArtist = "";
         this.owner.trackInfoAlbum = "";
         this.owner.trackInfoYear = "";
      }

      this.owner.trackInfoShoutcast = "";
      this.owner.trackInfoDescription = this.item.getDescription();
      this.owner.trackInfoScrollY = 0;
      // The flag is set before dialog 2 is shown.
      this.owner.showingTrackInfo = true;
      // Clearing infoTask records that no load is running any more.
      this.owner.infoTask = null;
      this.owner.showDialog(2);
   }
}
