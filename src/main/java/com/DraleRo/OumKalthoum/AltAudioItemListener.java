/*
 * Receives playback callbacks for one AudioItem on behalf of Audio94045: metadata goes to
 * postTrackInfo together with the stored item, and error codes -3 or -1 record the failing url in
 * lastBad7Html.
 */
package com.DraleRo.OumKalthoum;

final class AltAudioItemListener implements PlaybackListener2 {
	
	/** Reference to parent player class */
	private final Audio94045 player;
	
	private final AudioItem item;

	AltAudioItemListener(final Audio94045 player, final AudioItem item) {
		this.player = player;
		this.item = item;
	}

	@Override
	public final void onMetadata(final TrackMetadata metadata) {
		
		this.player.postTrackInfo(this.item, metadata);
		
	}

	@Override
	public final void onError(final String url, final int error) {
		String errorMsg = "onError: " + error + " for: " + url;

		// Any other error code leaves the player state unchanged.
		switch (error) {
		case -3:
		case -1:
			this.player.lastBad7Html = url;
			break;
		default:
		}
	}

}
