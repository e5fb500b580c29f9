package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling this dialog interrupts infoTask and then closes dialog 3.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
	final Audio94051 audio;

	TaskCancelListener(Audio94051 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no infoTask nothing runs here, not even removeDialog(3).
		if (this.audio.infoTask != null) {
			this.audio.infoTask.cancel(true);
			Audio94051.access$5300(this.audio);
			Audio94051.access$5000(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
