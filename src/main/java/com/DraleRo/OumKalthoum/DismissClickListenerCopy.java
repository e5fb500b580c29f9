/*
 * On any dialog button click, clears showingTrackInfo on the Audio95484 activity, marking its
 * track info as closed.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissClickListenerCopy implements DialogInterface.OnClickListener {
	final Audio95484 audio;
	
	DismissClickListenerCopy(Audio95484 audio) {
		this.audio = audio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
