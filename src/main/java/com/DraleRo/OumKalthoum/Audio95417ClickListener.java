package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Any button of the dialog clears showingTrackInfo, whatever its which value.
 */
final class Audio95417ClickListener implements DialogInterface.OnClickListener {

	// The outer activity containing all the dialog elements
	final Audio95417 audio;

	// Default constructor
	Audio95417ClickListener(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
