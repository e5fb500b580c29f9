package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancelling this dialog interrupts infoTask and then closes dialog 3.
 */
final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio94052 audio;

	ProgressCancelListener2(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no infoTask nothing runs here, not even removeDialog(3).
		if (this.audio.infoTask != null) {
			this.audio.infoTask.cancel(true);
			Audio94052.access$5300(this.audio);
			Audio94052.access$5000(this.audio);
			this.audio.removeDialog(3);
		}
	}
}
