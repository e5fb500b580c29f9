/*
 * Dialog button listener that clears showingTrackInfo for any button clicked, since which is
 * ignored.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class TrackInfoDismissListener implements DialogInterface.OnClickListener {
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		screen.showingTrackInfo = false;
	}
	
	final Audio95495 screen;
		
		TrackInfoDismissListener(Audio95495 screen) {
			this.screen = screen;
		}
	
}
