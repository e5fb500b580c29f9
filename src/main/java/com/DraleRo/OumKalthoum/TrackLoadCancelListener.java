/*
 * Cancelling the loading dialog cancels audio.loadingTask, clears the pending load and loading
 * flags, and removes dialog 3. If there is no task, nothing happens.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class TrackLoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio95483 audio;
	
	TrackLoadCancelListener(Audio95483 audio) {
		this.audio = audio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		if (audio.loadingTask != null) {
			audio.loadingTask.cancel(true);
			audio.clearPendingLoad();
			audio.resetLoadingFlags();
			audio.removeDialog(3);
		}
	};
}
