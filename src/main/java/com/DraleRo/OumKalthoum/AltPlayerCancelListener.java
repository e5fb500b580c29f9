/*
 * Clears Audio94045.showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class AltPlayerCancelListener implements DialogInterface.OnCancelListener {

	private final Audio94045 player;

	AltPlayerCancelListener(final Audio94045 player) {
		this.player = player;
		
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.player.showingTrackInfo = false;
	}	
}
