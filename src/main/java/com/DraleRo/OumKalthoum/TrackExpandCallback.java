/*
 * Receives the metadata fetched for one item and passes it to the owner through postTrackInfo; on
 * errors -1 or -3 it records the failing address in lastHtml.
 */
package com.DraleRo.OumKalthoum;

@SuppressWarnings("WeakerAccess")
final class TrackExpandCallback implements PlaybackListener2
{
	final Audio94043 owner;
	final AudioItem item;
	TrackExpandCallback(final Audio94043 owner, final AudioItem item)
	{
		this.owner = owner;
		this.item = item;
	}

	@Override
	public final void onMetadata(final TrackMetadata elements)
	{
		Audio94043.postTrackInfo(owner, item, elements);
	}
	
	@Override
	public final void onError(final String url, final int errorCode)
	{
		final String errorMsg = "onError: " + errorCode + " for: " + url;
		switch (errorCode)
		{
			// Only these two codes change state; any other code is ignored.
			case -3:
			case -1:
			{
				//Remember the address that failed.
				owner.lastHtml = url;
				break;
			}
			default:
				break;
		}
	}
	
}
