/*
 * Fills the owner's track-info fields from the item alone, namely its title and description,
 * blanking artist, album, year and shoutcast text. It closes wait dialog 3, clears the task and
 * the pending item, then shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

@SuppressWarnings("WeakerAccess")
final class TrackInfoApplyRunnable implements Runnable
{
	final Audio94043 owner;
	final AudioItem item;
	TrackInfoApplyRunnable(final Audio94043 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audio94043.clearCurrentTask(owner);
		Audio94043.clearPendingItem(owner);
		//Set name as title of track
		owner.trackInfoTitle = item.getTitle();
		// These fields are blanked so values left from an earlier track are not shown.
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = item.getDescription();
		Audio94043.resetTrackInfoScroll(owner);
		//Show dynamic dialog
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}	
}
