package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable8 implements Runnable {

	final Audio94046 activity;
	final AudioItem item;

	TrackInfoRunnable8(final Audio94046 activity, final AudioItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		com.DraleRo.OumKalthoum.Audio94046.dismissLoadingState(activity);
		// resetTrackInfo runs before the fields are set here.
		com.DraleRo.OumKalthoum.Audio94046.resetTrackInfo(activity);
		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();
		com.DraleRo.OumKalthoum.Audio94046.updatePlaybackControls(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
