/*
 * Clears showingTrackInfo when a button of the track-info dialog is pressed, matching what the
 * cancel listener does.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener9 implements DialogInterface.OnClickListener {
	final Audio95424 activity;

	DialogClickListener9(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
	activity.showingTrackInfo = false;
	}
}
