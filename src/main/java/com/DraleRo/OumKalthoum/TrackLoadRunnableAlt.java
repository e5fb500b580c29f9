/*
 * Shows loaded metadata: closes wait dialog 3, applies the result to the owner, zeroes the saved
 * scroll offset and opens dialog 2.
 */
package com.DraleRo.OumKalthoum;

@SuppressWarnings("WeakerAccess")
final class TrackLoadRunnableAlt implements Runnable
{
	final Audio94044 owner;
	final AudioItem item;
	final TrackMetadata result;
	
	TrackLoadRunnableAlt(final Audio94044 owner, final AudioItem item, final TrackMetadata result)
	{
		this.owner = owner;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public final void run()
	{
		owner.removeDialog(3);
		owner.applyTrackMetadata(item, result);
		// The offset is zeroed before showDialog, so the dialog starts from the top.
		owner.infoScrollY = 0;
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
	
}
