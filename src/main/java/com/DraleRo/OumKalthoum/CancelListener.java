/*
 * Clears the Audio94042 activity's showingTrackInfo flag when the dialog it listens to is
 * cancelled.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final Audio94042 activity;
	
	CancelListener(Audio94042 activity){
		this.activity = activity;
	}
	
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;		
	}
}
