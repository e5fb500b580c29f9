/*
 * Pairs with the cancel listener so both ways of leaving the track-info dialog clear
 * showingTrackInfo; the button index is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog button is pressed, the same as the cancel path.
 */
final class Audio94052OkClickListener implements DialogInterface.OnClickListener {
	final Audio94052 audio;
	
	Audio94052OkClickListener(Audio94052 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onClick(DialogInterface paramDialogInterface, int paramInt) {
		this.audio.showingTrackInfo = false;
	}
}
