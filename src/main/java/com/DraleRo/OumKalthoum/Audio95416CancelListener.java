package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo whenever the dialog it is attached to is cancelled.
 */
final class Audio95416CancelListener implements DialogInterface.OnCancelListener {
	// The outer activity containing all the dialog elements
	final Audio95416 audio;

	// Default constructor
	Audio95416CancelListener(Audio95416 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
