/*
 * Removes dialog 3 from an Audio95489, stores the item's metadata through setTrackInfo, resets
 * trackInfoScrollY to 0, sets showingTrackInfo and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadedRunnableAlt implements Runnable
{
	final Audio95489 audio;
	final AudioItem item;
	final TrackMetadata callback;

	TrackLoadedRunnableAlt(Audio95489 audio, AudioItem item, TrackMetadata callback)
	{
		this.audio    = audio;
		this.item     = item;
		this.callback = callback;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(3);
		this.audio.setTrackInfo(this.item, this.callback);
		// The scroll is reset directly on the field, so the dialog opens at the top.
		this.audio.trackInfoScrollY = 0;
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
