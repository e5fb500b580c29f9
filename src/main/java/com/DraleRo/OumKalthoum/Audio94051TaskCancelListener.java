/*
 * Lets the user stop a pending info load: it cancels infoTask with interruption allowed, drops
 * pendingItem and clears the task reference.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling this dialog interrupts infoTask and then closes dialog 3.
 */
final class Audio94051TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio94051 audio;

	Audio94051TaskCancelListener(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no infoTask nothing runs here, not even removeDialog(3).
		if (this.audio.infoTask != null) {
			this.audio.infoTask.cancel(true);
			this.audio.pendingItem = null;
			// infoTask is nulled after cancel, so the field no longer refers to the cancelled
			// task.
			this.audio.infoTask = null;
			this.audio.removeDialog(3);
		}
	}
}
