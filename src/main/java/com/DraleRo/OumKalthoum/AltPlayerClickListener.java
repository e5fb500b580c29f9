/*
 * Clears Audio94045.showingTrackInfo when any button of the attached dialog is clicked; the which
 * argument is not examined.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class AltPlayerClickListener implements DialogInterface.OnClickListener {

	private final Audio94045 player;

	AltPlayerClickListener(final Audio94045 player) {
		this.player = player;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		this.player.showingTrackInfo = false;
	}	
}
