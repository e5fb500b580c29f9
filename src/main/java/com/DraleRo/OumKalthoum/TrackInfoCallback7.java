/*
 * When metadata arrives, fills the track-info fields and replaces dialog 3 with dialog 2, clearing
 * infoTask and pendingItem. Artist, album and year come from the info, or are empty when it is
 * null; title and description always come from the item.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback7 implements OnMetadataLoadedListener {
	final Audio95491 activity;
	final AudioItem item;
	TrackInfoCallback7(Audio95491 p1,AudioItem p2) {
		activity=p1;
		item=p2;
	}

	@Override
	public final void onMetadataLoaded(TrackInfo info) {
		activity.removeDialog(3);
		activity.infoTask=null;
		activity.trackInfoTitle=item.getTitle();
		if(info!=null) {
			activity.trackInfoArtist=info.getArtist();
			activity.trackInfoAlbum=info.getAlbum();
			activity.trackInfoYear=info.getYear();
		} else {
			activity.trackInfoArtist="";
			activity.trackInfoAlbum="";
			activity.trackInfoYear="";
		}
		activity.trackInfoShoutcast="";
		activity.trackInfoDescription=item.getDescription();
		activity.scrollY=0;
		activity.showingTrackInfo=true;
		activity.pendingItem=null;
		activity.showDialog(2);
	}
}
