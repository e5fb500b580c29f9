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
        Audio94037.access$5000(activity);
        Audio94037.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        Audio94037.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
