package com.DraleRo.OumKalthoum;

final class TrackInfoCallback13 implements OnMetadataLoadedListener {
    final Audio94036 activity;
    final AudioItem item;

    TrackInfoCallback13(Audio94036 audio94036, AudioItem audioItem) {
        activity = audio94036;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        activity.removeDialog(3);
        Audio94036.access$5000(activity);
        activity.trackInfoTitle = item.getTitle();
        if (info != null) {
            activity.trackInfoArtist = info.getArtist();
            activity.trackInfoAlbum = info.getAlbum();
            activity.trackInfoYear = info.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoPath = item.getPath();
        Audio94036.access$4600(activity);
        activity.showingTrackInfo = true;
        Audio94036.access$5300(activity);
        activity.showDialog(2);
    }

}
