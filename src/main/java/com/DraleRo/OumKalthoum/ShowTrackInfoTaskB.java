package com.DraleRo.OumKalthoum;

/**
 * Opens dialog 2 with only the item's title and subtitle. The other fields are blank.
 */
final class ShowTrackInfoTaskB implements Runnable {
    final Audio94041 audioPlayer;
    final AudioItem item;

    ShowTrackInfoTaskB(Audio94041 audio, AudioItem audioitem) {
        audioPlayer = audio;
        item = audioitem;
    }

    @Override
    public void run() {
        audioPlayer.removeDialog(3);
        audioPlayer.infoTask = null;
        // The pending item is cleared here before the fields are filled, while the metadata listener
        // calls it after.
        audioPlayer.trackInfoItem = null;
        audioPlayer.trackInfoTitle = item.getTitle();
        audioPlayer.trackInfoArtist = "";
        audioPlayer.trackInfoAlbum = "";
        audioPlayer.trackInfoYear = "";
        audioPlayer.trackInfoShoutcast = "";
        audioPlayer.trackInfoDescription = item.getDescription();
        audioPlayer.trackInfoScrollY = 0;
        audioPlayer.showingTrackInfo = true;
        audioPlayer.showDialog(2);
    }
}
