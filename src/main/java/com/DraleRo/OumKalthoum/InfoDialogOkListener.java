/*
 * Button listener for Audio94051's track info dialog, so that pressing the button and cancelling
 * leave showingTrackInfo in the same state.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog button is pressed, the same as the cancel path.
 */
final class InfoDialogOkListener implements DialogInterface.OnClickListener {
	final Audio94051 audio;
	
	InfoDialogOkListener(Audio94051 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.audio.showingTrackInfo = false;
	}
}
