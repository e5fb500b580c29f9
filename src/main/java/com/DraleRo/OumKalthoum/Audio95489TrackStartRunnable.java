/*
 * Opens dialog 2 on the owning activity for an item with no fetched metadata. It removes dialog 3
 * and clears trackInfoTask and pendingItem. It keeps only the item's title and description, blanks
 * artist, album, year and shoutcast, and resets the scroll to the top.
 */
package com.DraleRo.OumKalthoum;

final class Audio95489TrackStartRunnable
implements Runnable {
    final Audio95489 activity;
    final AudioItem item;

    Audio95489TrackStartRunnable(Audio95489 activity, AudioItem audioItem) {
        this.activity = activity;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoTask = null;
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
