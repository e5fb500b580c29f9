/*
 * Pairs with Audio94053OkListener: however the track-info dialog closes, showingTrackInfo ends
 * false until Audio94053TrackInfoCallback sets it again.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key.
 */
final class Audio94053CancelListener implements DialogInterface.OnCancelListener {
	final Audio94053 audio;

	Audio94053CancelListener(Audio94053 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}
}
