/*
 * Clears showingTrackInfo on any click in its dialog; the button index is ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
	final Audio95491 activity;
	DialogOkListener(Audio95491 p1) {
		activity=p1;
	}

	@Override
	public final void onClick(DialogInterface p1,int p2) {
		activity.showingTrackInfo=false;
    }
}
