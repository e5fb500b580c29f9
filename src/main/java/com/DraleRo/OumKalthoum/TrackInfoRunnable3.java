/*
 * Shows track info for one item of an Audio95488 without any loaded metadata. It removes dialog 3,
 * clears the task and pending item, sets only the title and description from the item and empties
 * the other fields before opening dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackInfoRunnable3 implements Runnable
{
	private final Audio95488 audio;
	private final AudioItem item;
	
	TrackInfoRunnable3(Audio95488 audio, AudioItem item)
	{
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(3);
		Audio95488.clearTrackInfoTask(this.audio);
		Audio95488.clearPendingTrackInfoItem(this.audio);
		this.audio.trackInfoTitle 		= this.item.getTitle();
		this.audio.trackInfoArtist 		= "";
		this.audio.trackInfoAlbum 		= "";
		this.audio.trackInfoYear 		= "";
		this.audio.trackInfoShoutcast 	= "";
		this.audio.trackInfoDescription	= this.item.getDescription();
		// The scroll offset is reset so dialog 2 opens at the top; showingTrackInfo is set before
		// the dialog is shown.
		Audio95488.resetTrackInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
