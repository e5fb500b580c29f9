/*
 * Clears the activity's showingTrackInfo flag when the track info dialog is cancelled, so the
 * activity no longer treats that dialog as open.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Helper class for {@link Audio95474}: cancelling the track info dialog.
 */
final class Audio95474CancelListener implements DialogInterface.OnCancelListener {

	final Audio95474 activity;

	Audio95474CancelListener(Audio95474 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
