package com.DraleRo.OumKalthoum;

/**
 * Opens dialog 2 with only the item's title and subtitle. The other fields are blank.
 */
final class ShowTrackInfoTask2 implements Runnable {
    final Audio94040 audioPlayer;
    final AudioItem item;

    ShowTrackInfoTask2(Audio94040 audio, AudioItem audioitem) {
        audioPlayer = audio;
        item = audioitem;
    }

    @Override
    public void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.clearTrackInfo();
        // prepareTrackInfo runs here before the fields are filled, while the metadata listener
        // calls it after.
        audioPlayer.prepareTrackInfo();
        audioPlayer.trackInfoTitle = item.getTitle();
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoSubtitle = item.getDescription();
        audioPlayer.refreshTrackDetails();
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
