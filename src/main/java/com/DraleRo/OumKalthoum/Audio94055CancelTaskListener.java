/*
 * Backs out of a pending metadata lookup when its progress dialog is cancelled, interrupting the
 * task and clearing pendingItem, metadataTask and dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Cancels the metadata task when its progress dialog is canceled.
 */
final class Audio94055CancelTaskListener implements DialogInterface.OnCancelListener {
	private final Audio94055 audio;
	
	Audio94055CancelTaskListener(Audio94055 a) {
		audio = a;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no running task, the cancel is ignored.
		if (audio.metadataTask != null) {
			audio.metadataTask.cancel(true);
			audio.pendingItem = null;
			audio.metadataTask = null;
			audio.removeDialog(3);
		}
	}
}
