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

        Audio95501.access$5000(audio);

        audio.infoTitle = item.getTitle();
        // A null info still opens the dialog, with empty artist, album and track.
        if (info != null) {
            audio.infoArtist = info.getArtist();
            audio.infoAlbum = info.getAlbum();
            audio.infoTrack = info.getTrack();
        } else {
            // No track info available
            audio.infoArtist = "";
            audio.infoAlbum = "";
            audio.infoTrack = "";
        }
        // The comment is always cleared. Title and location always come from the item, not from
        // the loaded info.
        audio.infoComment = "";
        audio.infoLocation = item.getLocation();

        Audio95501.access$4600(audio);

        audio.infoDialogShown = true;

        Audio95501.access$5300(audio);

        // Show track info dialog
        audio.showDialog(2);
    }
}
