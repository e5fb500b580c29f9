/*
 * Clears Audio94044.showingTrackInfo when the attached dialog is cancelled; this is the Audio94044
 * twin of AltPlayerCancelListener.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerCancelListener implements DialogInterface.OnCancelListener {

	private final Audio94044 player;

	PlayerCancelListener(final Audio94044 player) {
		this.player = player;
		
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		this.player.showingTrackInfo = false;
	}	
}
