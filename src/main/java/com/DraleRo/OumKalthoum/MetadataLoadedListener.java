package com.DraleRo.OumKalthoum;

final class MetadataLoadedListener implements OnMetadataLoadedListener {
   final Audio95421 owner;
   final AudioItem item;

   MetadataLoadedListener(Audio95421 owner, AudioItem item) {
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final void onMetadataLoaded(TrackInfo info) {
      this.owner.removeDialog(3);
      // Cleared first so no field from an earlier track survives.
      Audio95421.clearTrackInfo(this.owner);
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
      this.owner.trackInfoDetail = this.item.getDetail();
      Audio95421.updateControls(this.owner);
      // The flag is set before dialog 2 is shown.
      this.owner.showingTrackInfo = true;
      Audio95421.resetTrackInfoView(this.owner);
      this.owner.showDialog(2);
   }
}
