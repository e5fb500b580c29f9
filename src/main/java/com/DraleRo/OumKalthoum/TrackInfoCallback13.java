/*
 * Receives loaded metadata for one item, fills the activity's track-info fields, clears the
 * finished task and pending item, and swaps dialog 3 for dialog 2 with its scroll reset to the
 * top.
 */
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
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog: artist, album and year fall back to empty strings,
        // while title and description come from the item.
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
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.pendingItem = null;
        activity.showDialog(2);
    }

}
