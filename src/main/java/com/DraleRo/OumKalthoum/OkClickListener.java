/*
 * Any button click on the dialog, whatever its index, clears showingTrackInfo on the Audio94042
 * activity.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
	final Audio94042 activity;
	
	OkClickListener(Audio94042 activity){
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;		
	}
}
