/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched, using the screen
 * as context.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class TrackErrorRunnable implements Runnable {
	
	@Override
	public final void run() {
		
		final Audio95495 screen = this.screen;
		
		screen.removeDialog(3);
		Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
	
	final Audio95495 screen;
		
		TrackErrorRunnable(Audio95495 screen) {
			this.screen = screen;
		}
	
}
