/*
 * A posted task that shows dialog 2 for an item that has no tag info, using only what the item
 * itself supplies. It resets every track info field, so no values from an earlier dialog remain.
 */
package com.DraleRo.OumKalthoum;

/**
 * Opens dialog 2 showing only the item's title and link. Artist, album, year and shoutcast are
 * always blank.
 */
final class Audio95477$SecondaryTrackInfoUpdater implements Runnable {

    final AudioItem item;
    final Audio95477 audio;

    Audio95477$SecondaryTrackInfoUpdater(Audio95477 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public void run() {
        audio.removeDialog(3);
        audio.trackBeingFetched = null;
        // The task is cleared here before the fields are set and before showingTrackInfo is
        // true.
        audio.fetchTask = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();
        // Offset 0 makes the dialog open at its top, not where a previous one was left.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
