package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Marks the track-info dialog as hidden when a button is clicked.
 */
final class Audio94055DialogClickListener implements DialogInterface.OnClickListener {
	private final Audio94055 audio;
	
	Audio94055DialogClickListener(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button, whatever which is, clears the flag just as cancelling does.
		audio.showingTrackInfo = false;
	}
}
