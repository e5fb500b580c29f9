/*
 * When the dialog is cancelled, cancels the running activeTask with interruption, forgets
 * pendingItem and activeTask, and removes dialog 3; with no active task it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener4 implements android.content.DialogInterface.OnCancelListener {

	final Audio94046 activity;

	LoadCancelListener4(final Audio94046 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(final DialogInterface dialog) {
		if (activity.activeTask != null) {
			activity.activeTask.cancel(true);
			activity.pendingItem = null;
			activity.activeTask = null;
			activity.removeDialog(3);
		}
	}
}
