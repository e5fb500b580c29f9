/*
 * Clears the activity's showingTrackInfo flag when OK is pressed in the track info dialog, which
 * is the same action as the cancel path.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Helper class for {@link Audio95474}: the OK button of the track info dialog.
 */
final class Audio95474OkListener implements DialogInterface.OnClickListener {

	final Audio95474 activity;

	Audio95474OkListener(Audio95474 activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
}
