/*
 * Opens dialog 2 for one item using only its title and description, with artist, album, year and
 * Shoutcast emptied. The steps match PlaylistMetadataHandler with a null TrackInfo, except that
 * activeTask is cleared before the fields are set.
 */
package com.DraleRo.OumKalthoum;

final class PlaylistPlaybackStarter implements Runnable {
    final AudioItem item;
    final Audio95472 activity;

    PlaylistPlaybackStarter(Audio95472 audio95472, AudioItem audioItem) {
        this.activity = audio95472;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.gettingTrackInfoItem = null;
        this.activity.activeTask = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // A zero offset means PlaylistScrollRunner, if it runs for this dialog, scrolls to the
        // top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
