package com.DraleRo.OumKalthoum;

/**
 * Removes the progress dialog, fills the track info views with the item's
 * title and duration only, and shows the info dialog.
 */
final class TrackLoadedRunnable2 implements Runnable {

    final Audio94035 audio;
    final AudioItem item;

    TrackLoadedRunnable2(Audio94035 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        // Same result as the metadata callback with a null result. Here, though, hideTrackInfo
        // runs before the fields are filled rather than after the views update.
        this.audio.removeDialog(3);
        this.audio.trackInfoTask = null;
        this.audio.pendingItem = null;
        this.audio.trackInfoTitle = this.item.getTitle();
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        this.audio.trackInfoScrollY = 0;
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
