/*
 * On cancel, stops a running infoTask with interruption, drops pendingItem and removes dialog 3;
 * if there is no infoTask, it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelLoadListener2 implements DialogInterface.OnCancelListener {
	final Audio95491 activity;
	CancelLoadListener2(Audio95491 p1) {
		activity=p1;
	}

	@Override
	public final void onCancel(DialogInterface p1) {
		if(activity.infoTask!=null) {
			activity.infoTask.cancel(true);
			activity.pendingItem=null;
			activity.infoTask=null;
		    activity.removeDialog(3);
		}
	}

}
