/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, for example with the back key,
 * so the activity stops treating it as open.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Tracks track-info dialog cancellation.
 */
final class Audio94054DialogCancelListener implements DialogInterface.OnCancelListener {
	private final Audio94054 audio;
	
	Audio94054DialogCancelListener(Audio94054 a) {
		audio = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
