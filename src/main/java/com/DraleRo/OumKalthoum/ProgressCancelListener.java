/*
 * On cancel, if infoTask is set, cancels it with interruption, clears trackInfoItem and infoTask,
 * and removes dialog 3 on the Audio94041 activity; otherwise it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class ProgressCancelListener implements DialogInterface.OnCancelListener {
	final Audio94041 activity;
	
	ProgressCancelListener(Audio94041 activity){
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
	    if (activity.infoTask != null) {		    	
		    activity.infoTask.cancel(true);		    	
		    activity.trackInfoItem = null;
		    activity.infoTask = null;
		    activity.removeDialog(3);
		    return;
	    }			
	}
}
