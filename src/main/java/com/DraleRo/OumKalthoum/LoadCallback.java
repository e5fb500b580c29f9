/*
 * Receives load results for one AudioItem of an Audio95488. Metadata is passed to
 * Audio95488.deliverTrackInfo together with that item; errors can only record their text.
 */
package com.DraleRo.OumKalthoum;

final class LoadCallback implements PlaybackListener2
{
	private final Audio95488 audio;
	private final AudioItem item;
	
	LoadCallback(Audio95488 ctx, AudioItem item_)
	{
		this.audio = ctx;
		this.item = item_;
	}
	
	@Override
	public final void onError(String wut, int errorCode)
	{
		String message = "onError: " + errorCode + " for: " + wut;
		// Only codes -3 and -1 store the error string in lastInfoHtml; any other code leaves it
		// unchanged.
		switch(errorCode)
		{
			case -3:
			case -1:
			{
				this.audio.lastInfoHtml = wut;
				break;
			}
			default:
			{
				break;
			}
		}
	}
	
	@Override
	public final void onMetadata(TrackMetadata tm)
	{
		Audio95488.deliverTrackInfo(this.audio, this.item, tm);
	}
}
