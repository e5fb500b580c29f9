/*
 * Shows dialog 2 for an item with no metadata: closes dialog 3, clears fetchTask and pendingItem,
 * and fills only the title and link from the item, leaving every other field blank.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoUpdater implements Runnable {

    final AudioItem item;
    final Audio95476 audio;

    TrackInfoUpdater(Audio95476 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.fetchTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getDescription();
        // Reset to 0 so the dialog starts at the top.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
