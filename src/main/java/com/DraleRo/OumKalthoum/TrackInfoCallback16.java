/*
 * When metadata for one AudioItem arrives, closes dialog 3, clears activeTask and pendingItem,
 * copies the title, the description and any artist, album and year into the trackInfo fields,
 * resets scrollY and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback16 implements OnMetadataLoadedListener {

	final Audio94046 activity;
	final AudioItem item;

	TrackInfoCallback16(final Audio94046 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo metadata) {
		activity.removeDialog(3);
		activity.activeTask = null;
		activity.trackInfoTitle = item.getTitle();

		// A null result still opens dialog 2, with artist, album and year set to empty strings.
		if (metadata != null) {
			activity.trackInfoArtist = metadata.getArtist();
			activity.trackInfoAlbum = metadata.getAlbum();
			activity.trackInfoYear = metadata.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		activity.scrollY = 0;

		activity.showingTrackInfo = true;
		activity.pendingItem = null;
		activity.showDialog(2);
	}
}
