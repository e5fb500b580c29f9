/*
 * Receives loaded metadata for one item, fills the activity's track-info fields, clears the
 * finished task and pending item, and swaps dialog 3 for dialog 2 with its scroll reset to the
 * top.
 */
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
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog: artist, album and year fall back to empty strings,
        // while title and path come from the item.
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
        activity.trackInfoPath = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }

}
