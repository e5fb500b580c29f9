/*
 * Removes dialog 3 from Audio94045 and shows a long Toast with the unable_to_get_track_info
 * string, using the player as the Toast context.
 */
package com.DraleRo.OumKalthoum;

import android.widget.Toast;

final class AltTrackInfoErrorRunnable implements Runnable {
	
	/** Reference to toast-producing activity */
	private final Audio94045 player;

	AltTrackInfoErrorRunnable(
			final Audio94045 player) {
		this.player = player;
		
	}
	
	@Override
	public final void run() {
		this.player.removeDialog(3);
		Toast.makeText(this.player, 
		R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
