package com.DraleRo.OumKalthoum;

@SuppressWarnings("WeakerAccess")
final class TrackInfoCallback14 implements TrackMetadataListener
{
	final Audio94043 owner;
	final AudioItem item;

	TrackInfoCallback14(final Audio94043 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadataLoaded(final TrackMetadata metadata)
	{
        //Dismiss info-pending wait dialog.
        owner.removeDialog(3);
        owner.removeTrackInfoFooter();
        //Set name as title of track
		owner.trackInfoTitle = item.getTitle();
		
		//Get extra info if available
		if (metadata != null)
		{
            // Metadata fields are copied as given. A null metadata object blanks all three, so
            // values from an earlier track do not linger.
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
        owner.trackInfoDetail = item.getDescription();

        // The task is cleared, the flag set and the load status updated before showDialog(2).
        owner.clearCurrentTask();
        owner.showingTrackInfo = true;
        owner.setTrackLoadStatus();
        owner.showDialog(2);
	}	
}
