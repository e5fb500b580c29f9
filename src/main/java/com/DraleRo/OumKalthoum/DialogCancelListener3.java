/*
 * Clears the screen's showingTrackInfo flag when the dialog it is attached to is cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		screen.showingTrackInfo = false;
	}
	
	final Audio95495 screen;
		
		DialogCancelListener3(Audio95495 screen) {
			this.screen = screen;
		}
	
}
