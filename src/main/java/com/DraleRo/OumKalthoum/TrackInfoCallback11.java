/*
 * When track metadata loading finishes, replaces dialog 3 with dialog 2. It clears the loading
 * state and fills the owner's track-info fields from the item and the loaded info. It then
 * refreshes the display, sets showingTrackInfo and resets the view before showing dialog 2. Title
 * and description always come from the item, whatever was loaded.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback11 implements OnMetadataLoadedListener {
    final Audio95498 owner;
    final AudioItem item;

    TrackInfoCallback11(Audio95498 audio, AudioItem audioItem) {
        this.owner = audio;
        this.item = audioItem;
    }

    public final void onMetadataLoaded(TrackInfo trackInfo) {
        this.owner.removeDialog(3);
        Audio95498.clearLoadingState(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        // A null result still shows the dialog, with blank artist, album and year.
        if (trackInfo != null) {
            this.owner.trackInfoArtist = trackInfo.getArtist();
            this.owner.trackInfoAlbum = trackInfo.getAlbum();
            this.owner.trackInfoYear = trackInfo.getYear();
        } else {
            this.owner.trackInfoArtist = "";
            this.owner.trackInfoAlbum = "";
            this.owner.trackInfoYear = "";
        }
        // This field is always blanked here so a value from an earlier item does not carry over.
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDetail = this.item.getDescription();
        Audio95498.refreshDisplay(this.owner);
        this.owner.showingTrackInfo = true;
        Audio95498.resetTrackInfoView(this.owner);
        this.owner.showDialog(2);
    }
}
