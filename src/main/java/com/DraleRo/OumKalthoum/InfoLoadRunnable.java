/*
 * Opens the track-info dialog with no fetched metadata. It closes dialog 3, clears the pending
 * task and item, and takes the title and link from the item. Artist, album, year and Shoutcast are
 * blanked, the scroll is reset, and dialog 2 is shown.
 */
package com.DraleRo.OumKalthoum;

final class InfoLoadRunnable implements Runnable {
    final Audio95415 audio;
    final AudioItem item;


    InfoLoadRunnable(Audio95415 audio, AudioItem audioitem) {
        this.audio = audio;
        item = audioitem;
    }

    public final void run() {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.trackInfoItem = null;
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoLink = item.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
