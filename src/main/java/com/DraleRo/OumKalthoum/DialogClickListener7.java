/*
 * Clears the screen's showingTrackInfo flag on a click of any dialog button; the which argument is
 * ignored, so every button behaves alike.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogClickListener7 implements android.content.DialogInterface.OnClickListener {

	final Audio94046 activity;

	DialogClickListener7(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		activity.showingTrackInfo = false;
	}
}
