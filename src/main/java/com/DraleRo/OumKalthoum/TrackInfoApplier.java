package com.DraleRo.OumKalthoum;

/**
 * Opens the track info dialog with only the title and URL. Artist, album, year and shoutcast are
 * set to empty strings so values from an earlier item don't carry over.
 */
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
      Audio95475.access$5000(this.activity);
      Audio95475.access$5300(this.activity);
      this.activity.trackInfoTitle = this.item.getTitle();
      this.activity.trackInfoArtist = "";
      this.activity.trackInfoAlbum = "";
      this.activity.trackInfoYear = "";
      this.activity.trackInfoShoutcast = "";
      this.activity.trackInfoUrl = this.item.getUrl();
      Audio95475.access$4600(this.activity);
      this.activity.showingTrackInfo = true;
      this.activity.showDialog(2);
   }
}
