/*
 * Clears showingTrackInfo when the track-info dialog is cancelled, for example with the back key,
 * so the activity stops treating it as open.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Tracks track-info dialog cancellation.
 */
final class Audio94055DialogCancelListener implements DialogInterface.OnCancelListener {
	private final Audio94055 audio;
	
	Audio94055DialogCancelListener(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
