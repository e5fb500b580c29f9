/*
 * Shows dialog 2 for an item using only its own title and description. Artist, album, year and
 * shoutcast are blanked so values from an earlier item never appear. Dialog 3 is removed, and
 * loading state and the view are reset, before any field is set.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable6 implements Runnable {
    final Audio95498 owner;
    final AudioItem item;

    TrackInfoRunnable6(Audio95498 audio, AudioItem audioItem) {
        this.owner = audio;
        this.item = audioItem;
    }

    public final void run() {
        this.owner.removeDialog(3);
        Audio95498.clearLoadingState(this.owner);
        Audio95498.resetTrackInfoView(this.owner);
        this.owner.trackInfoTitle = this.item.getTitle();
        this.owner.trackInfoArtist = "";
        this.owner.trackInfoAlbum = "";
        this.owner.trackInfoYear = "";
        this.owner.trackInfoShoutcast = "";
        this.owner.trackInfoDetail = this.item.getDescription();
        Audio95498.refreshDisplay(this.owner);
        // The flag is set before showDialog so it already reads true while dialog 2 is being
        // built.
        this.owner.showingTrackInfo = true;
        this.owner.showDialog(2);
    }
}
