package com.DraleRo.OumKalthoum;

/**
 * Updates track info fields and shows the dialog on the UI thread.
 */
final class Audio94055TrackUpdater implements Runnable {
	private final Audio94055 audio;
	private final AudioItem item;
	
	Audio94055TrackUpdater(Audio94055 a, AudioItem i) {
		audio = a;
		item = i;
	}
	
	@Override
	public final void run() {
		audio.removeDialog(3);
		Audio94055.clearTrackInfo(audio);
		// updateTrackInfoViews runs on the cleared fields, before title and link are filled in; no
		// looked-up metadata is shown here.
		Audio94055.updateTrackInfoViews(audio);
		audio.trackInfoTitle = item.c();
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoLink = item.d();
		Audio94055.updateTitleViews(audio);
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
