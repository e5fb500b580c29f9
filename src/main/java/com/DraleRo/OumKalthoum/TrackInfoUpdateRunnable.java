/*
 * Shows Audio95501's info dialog 2 for a playlist item using only its title and description, after
 * closing dialog 3 and clearing the load task and pending item.
 */
package com.DraleRo.OumKalthoum;

/** Runnable that shows the playlist item's info dialog without track details */
final class TrackInfoUpdateRunnable implements Runnable {
    final Audio95501 audio;
    final AudioItem item;

    TrackInfoUpdateRunnable(Audio95501 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.loadTask = null;

        audio.pendingItem = null;

        audio.infoTitle = item.getTitle();
        // Artist, album, track and comment are blanked so values from an earlier item do not show.
        audio.infoArtist = "";
        audio.infoAlbum = "";
        audio.infoTrack = "";
        audio.infoComment = "";
        audio.infoLocation = item.getDescription();
        audio.infoScrollY = 0;

        audio.infoDialogShown = true;
        audio.showDialog(2);
    }
}
