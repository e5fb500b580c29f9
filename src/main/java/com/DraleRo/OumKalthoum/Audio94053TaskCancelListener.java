/*
 * Cancel handler for the loading dialog. It cancels loadTask with interruption allowed, discards
 * pendingItem, clears loadTask and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling this dialog interrupts loadTask and then closes dialog 3.
 */
final class Audio94053TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio94053 audio;

	Audio94053TaskCancelListener(Audio94053 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no loadTask nothing runs here, not even removeDialog(3).
		if (this.audio.loadTask != null) {
			this.audio.loadTask.cancel(true);
			this.audio.pendingItem = null;
			// loadTask is nulled after cancel, so the field no longer refers to the cancelled
			// task.
			this.audio.loadTask = null;
			this.audio.removeDialog(3);
		}
	}
}
