/*
 * When metadata loading ends, fills Audio95501's info fields from the item and the loaded
 * TrackInfo, clears the load state and opens info dialog 2.
 */
package com.DraleRo.OumKalthoum;

/** Call back that executes after getting track info */
final class TrackInfoLoadCallback2 implements OnMetadataLoadedListener {
    final Audio95501 audio;
    final AudioItem item;

    TrackInfoLoadCallback2(Audio95501 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        audio.removeDialog(3);

        audio.loadTask = null;

        audio.infoTitle = item.getTitle();
        // A null info leaves artist, album and track as empty strings; infoTrack takes the year.
        if (info != null) {
            audio.infoArtist = info.getArtist();
            audio.infoAlbum = info.getAlbum();
            audio.infoTrack = info.getYear();
        } else {
            // No track info available
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoTrack = "";
        }
        audio.infoComment = "";
        audio.infoLocation = item.getDescription();

        audio.infoScrollY = 0;

        audio.infoDialogShown = true;

        // Every field is set before showDialog, so the dialog reads the new values.
        audio.pendingItem = null;

        // Show track info dialog
        audio.showDialog(2);
    }
}
