/*
 * When its dialog is cancelled, cancels the running trackInfoTask of Audio94044, clears
 * pendingItem and the task, and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class PlayerTaskCancelListener implements DialogInterface.OnCancelListener {

	private final Audio94044 player;

	PlayerTaskCancelListener(final Audio94044 player) {
		this.player = player;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		// The task is nulled below, so repeated cancels do nothing.
		if(this.player.trackInfoTask != null) {
			this.player.trackInfoTask.cancel(true);
			this.player.pendingItem = null;
			this.player.trackInfoTask = null;
			this.player.removeDialog(3);
		}
	}	
}
