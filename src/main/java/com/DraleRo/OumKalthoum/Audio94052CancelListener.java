/*
 * Resets the activity's showingTrackInfo flag when the track-info dialog is cancelled, so it no
 * longer counts as open.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, for example with the back key.
 */
final class Audio94052CancelListener implements DialogInterface.OnCancelListener {
	final Audio94052 audio;

	Audio94052CancelListener(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.audio.showingTrackInfo = false;
	}
}
