/*
 * Opens the track info for an item without loaded metadata: it drops dialog 3 and any pending
 * lookup, takes title and path from the item with the other fields blank, scrolls to the top and
 * shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class AltStartTrackTask implements Runnable {
    final Audio94037 activity;
    final AudioItem item;

    AltStartTrackTask(Audio94037 audio94037, AudioItem audioItem) {
        activity = audio94037;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.trackInfoTask = null;
        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
