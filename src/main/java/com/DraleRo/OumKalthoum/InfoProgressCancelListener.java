/*
 * Cancel listener for Audio95474's progress dialog, which stops the task and clears the activity's
 * task and pending item when the user backs out.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

/**
 * Helper class for {@link Audio95474}: cancelling the "getting track info" dialog stops the
 * running info task.
 */
final class InfoProgressCancelListener implements DialogInterface.OnCancelListener {

	final Audio95474 activity;

	InfoProgressCancelListener(Audio95474 activity) {
		this.activity = activity;
	}

	public final void onCancel(DialogInterface dialog) {
		// With no task running, cancelling changes nothing here.
		if(activity.infoTask != null) {
			// true lets AsyncTask interrupt the task's thread if it is already running.
			activity.infoTask.cancel(true);
			Audio95474.clearInfoTask(activity);
			Audio95474.clearPendingItem(activity);
			activity.removeDialog(3);
		}
	}
}
