/*
 * Handles loaded metadata for one item of an Audio95488. It removes dialog 3, clears the task,
 * fills the track-info fields from the item and the TrackInfo, resets the scroll, clears the
 * pending item and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoCallback6 implements OnMetadataLoadedListener
{
	private final Audio95488 audio;
	private final AudioItem item;
	
	TrackInfoCallback6(Audio95488 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void onMetadataLoaded(TrackInfo track)
	{
		this.audio.removeDialog(3);
		Audio95488.clearTrackInfoTask(this.audio);
		this.audio.trackInfoTitle = this.item.getTitle();
		// A null TrackInfo still opens the dialog, with empty artist, album and year.
		if(track != null)
		{
			this.audio.trackInfoArtist	= track.getArtist();
			this.audio.trackInfoAlbum	= track.getAlbum();
			this.audio.trackInfoYear	= track.getYear();
		}
		else
		{
			this.audio.trackInfoArtist	= "";
			this.audio.trackInfoAlbum	= "";
			this.audio.trackInfoYear	= "";
		}
		// The shoutcast field is always emptied on this path, whatever the metadata says.
		this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
		Audio95488.resetTrackInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		Audio95488.clearPendingTrackInfoItem(this.audio);
		// Showing the dialog is the last step, after every field and flag has been set.
		this.audio.showDialog(2);
	}
}
