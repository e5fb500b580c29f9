package com.DraleRo.OumKalthoum;

final class StartTrackTask implements Runnable {
    final Audio94036 activity;
    final AudioItem item;

    StartTrackTask(Audio94036 audio94036, AudioItem audioItem) {
        activity = audio94036;
        item = audioItem;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio94036.access$5000(activity);
        Audio94036.access$5300(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        Audio94036.access$4600(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
