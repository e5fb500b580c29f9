/*
 * Clears the activity's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio95491 activity;
	DialogCancelListener2(Audio95491 p1) {
		activity=p1;
	}

	@Override
	public final void onCancel(DialogInterface p1) {
		activity.showingTrackInfo=false;
	}

}
