package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Any button of the dialog clears showingTrackInfo, whatever its which value.
 */
final class Audio95416ClickListener implements DialogInterface.OnClickListener {

	// The outer activity containing all the dialog elements
	final Audio95416 audio;

	// Default constructor
	Audio95416ClickListener(Audio95416 audio) {
		this.audio = audio;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
