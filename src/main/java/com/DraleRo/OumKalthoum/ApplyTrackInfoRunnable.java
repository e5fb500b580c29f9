/*
 * Fills the activity's track-info fields from the item alone, with artist, album, year and
 * shoutcast left empty, then replaces dialog 3 with dialog 2. It also clears infoTask and
 * pendingItem, so no info fetch is left pending.
 */
package com.DraleRo.OumKalthoum;

final class ApplyTrackInfoRunnable implements Runnable {
    final Audio95491 activity;
    final AudioItem item;

    ApplyTrackInfoRunnable(Audio95491 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.infoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
