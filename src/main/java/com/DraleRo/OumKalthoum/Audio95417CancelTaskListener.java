package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Does nothing when infoTask is null, so a cancel without a pending request leaves all state
 * untouched.
 */
final class Audio95417CancelTaskListener implements DialogInterface.OnCancelListener {
	// The outer activity containing all the dialog elements
	final Audio95417 audio;

	// Default constructor
	Audio95417CancelTaskListener(Audio95417 audio) {
		this.audio = audio;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// If the user cancels the dialog requesting the track metadata
		// get rid of the current task and close the dialog
		if (audio.infoTask != null) {
			// cancel(true) may interrupt the background thread; the request and dialogs are reset
			// after the cancel.
			audio.infoTask.cancel(true);
			audio.infoTask = null;
			audio.pendingTrackInfo = null;
			audio.removeDialog(3);
		}
	}
}
