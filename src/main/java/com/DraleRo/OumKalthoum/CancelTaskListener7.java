/*
 * When the dialog is cancelled, this stops the track-info task in progress, drops the pending
 * track and removes dialog 3.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener {
	final Audio95424 activity;

	CancelTaskListener7(Audio95424 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
	// cancel the running track info task
	if ( activity.infoTask != null ) {
	// Passing true lets a running worker be interrupted. If no task is recorded, nothing happens,
	// so a repeated cancel does nothing.
	activity.infoTask.cancel(true);
	activity.pendingTrack = null;
	activity.infoTask = null;
	activity.removeDialog(3);
	}
	}
}
