/*
 * Any button click on the dialog, whatever its index, clears showingTrackInfo on the Audio94041
 * activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {
	final Audio94041 activity;
	
	InfoOkListener(Audio94041 activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;		
	}
}
