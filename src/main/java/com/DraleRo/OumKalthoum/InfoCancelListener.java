/*
 * On cancel, if infoTask is set, cancels it with interruption, drops pendingItem and infoTask, and
 * removes dialog 3; otherwise it does nothing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {
	final Audio94042 activity;
	
	InfoCancelListener(Audio94042 activity){
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
	    if (activity.infoTask != null) {		
		    activity.infoTask.cancel(true);		    	
		    activity.pendingItem = null;
		    activity.infoTask = null;
		    activity.removeDialog(3);
		    return;
	    }			
	}
}
