/*
 * Shows dialog 2 for an item without loaded metadata. Dialog 3 is removed, the track-info state is
 * reset and laid out, and the fields are filled from the item's title and description only.
 * Artist, album, year and shoutcast are left blank.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoUpdaterAlt implements Runnable {
    final Audio95497 audio;
    final AudioItem item;

    TrackInfoUpdaterAlt(Audio95497 audio95497, AudioItem audioItem) {
        this.audio = audio95497;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Audio95497.resetTrackInfo(this.audio);
        Audio95497.updateTrackInfoLayout(this.audio);
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoComment = this.item.getDescription();
        Audio95497.refreshTrackInfoViews(this.audio);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
