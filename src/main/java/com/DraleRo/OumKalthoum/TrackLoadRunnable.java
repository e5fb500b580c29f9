/*
 * Shows loaded stream metadata: closes wait dialog 3, fills the owner's fields from the item and
 * result, resets the scroll, opens dialog 2, then checks the item's address with checkNewHtml.
 */
package com.DraleRo.OumKalthoum;

@SuppressWarnings("WeakerAccess")
final class TrackLoadRunnable implements Runnable
{
	final Audio94043 owner;
	final AudioItem item;
	final TrackMetadata result;
	
	TrackLoadRunnable(final Audio94043 owner, final AudioItem item, final TrackMetadata result)
	{
		this.owner = owner;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		Audio94043.fillStreamTrackInfo(owner, item, result);
		Audio94043.resetTrackInfoScroll(owner);
		owner.showingTrackInfo = true;
		owner.showDialog(2);
		Audio94043.checkNewHtml(owner, item.getUri());
	}
	
}
