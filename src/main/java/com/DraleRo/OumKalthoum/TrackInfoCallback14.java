/*
 * Handles loaded metadata: closes wait dialog 3 and clears the task, fills title and description
 * from the item and artist, album and year from the metadata, then marks track info as showing and
 * opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

@SuppressWarnings("WeakerAccess")
final class TrackInfoCallback14 implements OnMetadataLoadedListener
{
	final Audio94043 owner;
	final AudioItem item;

	TrackInfoCallback14(final Audio94043 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackInfo metadata)
	{
        //Dismiss info-pending wait dialog.
        owner.removeDialog(3);
        Audio94043.clearCurrentTask(owner);
        //Set name as title of track
		owner.trackInfoTitle = item.getTitle();
		
		//Get extra info if available
		if (metadata != null)
		{
            owner.trackInfoArtist = metadata.getArtist();
            owner.trackInfoAlbum = metadata.getAlbum();
            owner.trackInfoYear = metadata.getYear();
		}
		else
		{
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
		}
		//Set description text.
		owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();

        Audio94043.resetTrackInfoScroll(owner);
        owner.showingTrackInfo = true;
        // The pending item is cleared only after all fields are set, just before dialog 2 is
        // shown.
        Audio94043.clearPendingItem(owner);
        owner.showDialog(2);
	}	
}
