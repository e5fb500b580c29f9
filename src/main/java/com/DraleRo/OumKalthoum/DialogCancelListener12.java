/*
 * Clears showingTrackInfo when the track-info dialog is dismissed by cancel, keeping the flag in
 * step with the screen.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener12 implements DialogInterface.OnCancelListener {
	final Audio95424 activity;

	DialogCancelListener12(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
	activity.showingTrackInfo = false;
	}
}
