package com.DraleRo.OumKalthoum;

final class AltTrackInfoCallback implements OnMetadataLoadedListener {
    final Audio94037 activity;
    final AudioItem item;

    AltTrackInfoCallback(Audio94037 audio94037, AudioItem audioItem) {
        activity = audio94037;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded(TrackInfo info) {
        activity.removeDialog(3);
        Audio94037.access$5000(activity);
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
        Audio94037.access$4600(activity);
        activity.showingTrackInfo = true;
        Audio94037.access$5300(activity);
        activity.showDialog(2);
    }

}
