/*
 * When its dialog is cancelled, cancels the running trackInfoTask of Audio94045, clears
 * gettingTrackInfoItem and the task, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class AltPlayerTaskCancelListener implements DialogInterface.OnCancelListener {

	private final Audio94045 player;

	AltPlayerTaskCancelListener(final Audio94045 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// The task is set to null below, so a repeated cancel does nothing.
		if(this.player.trackInfoTask != null) {
			this.player.trackInfoTask.cancel(true); 
			this.player.gettingTrackInfoItem = null;
			this.player.trackInfoTask = null;
			this.player.removeDialog(3);
		}
	}	
}
