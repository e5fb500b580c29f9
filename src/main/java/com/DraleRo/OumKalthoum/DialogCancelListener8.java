/*
 * Clears the screen's showingTrackInfo flag when the attached dialog is cancelled, so the flag
 * matches the dialog being gone.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener8 implements android.content.DialogInterface.OnCancelListener {

	final Audio94046 activity;

	DialogCancelListener8(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
