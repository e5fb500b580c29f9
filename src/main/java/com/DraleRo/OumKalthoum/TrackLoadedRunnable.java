/*
 * Removes dialog 3 from an Audio95488, applies the given TrackMetadata for the item, resets the
 * track-info scroll, sets showingTrackInfo and shows dialog 2.
 */
package com.DraleRo.OumKalthoum;

final class TrackLoadedRunnable implements Runnable
{
	final Audio95488 audio;
	final AudioItem item;
	final TrackMetadata callback;
	
	TrackLoadedRunnable(Audio95488 audio, AudioItem item, TrackMetadata track)
	{
		this.audio = audio;
		this.item  = item;
		this.callback = track;
	}
	
	@Override
	public final void run()
	{
		this.audio.removeDialog(3);
		// The metadata is applied before the dialog is shown; this path leaves the task and
		// pending item untouched.
		Audio95488.applyTrackMetadata(this.audio, this.item, this.callback);
		Audio95488.resetTrackInfoScrollY(this.audio);
		this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
	}
}
