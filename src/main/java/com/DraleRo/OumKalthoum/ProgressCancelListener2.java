/*
 * Cancelling progress dialog 3 cancels the running track-info task, interrupting it, and clears
 * its state.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {
	final Audio94052 audio;

	ProgressCancelListener2(Audio94052 audio) {
		this.audio = audio;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no task in flight, a cancel does nothing, so repeated cancels are harmless.
		if (this.audio.trackInfoTask != null) {
			this.audio.trackInfoTask.cancel(true);
			this.audio.gettingTrackInfoItem = null;
			this.audio.trackInfoTask = null;
			this.audio.removeDialog(3);
		}
	}
}
