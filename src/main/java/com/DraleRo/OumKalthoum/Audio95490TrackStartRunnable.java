/*
 * Opens dialog 2 on the owning activity for an item with no fetched metadata. It removes dialog 3
 * and clears currentTask and pendingItem. It keeps only the item's title and description, blanks
 * artist, album, year and shoutcast, and resets infoScrollY to the top.
 */
package com.DraleRo.OumKalthoum;

final class Audio95490TrackStartRunnable
implements Runnable {
    final Audio95490 activity;
    final AudioItem item;

    Audio95490TrackStartRunnable(Audio95490 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.currentTask = null;
        this.activity.pendingItem = null;
        this.activity.trackTitle = this.item.getTitle();
        this.activity.trackArtist = "";
        this.activity.trackAlbum = "";
        this.activity.trackYear = "";
        this.activity.trackShoutcast = "";
        this.activity.trackDescription = this.item.getDescription();
        this.activity.infoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
