/*
 * On any dialog button click, clears audio.showingTrackInfo so the track info is marked as no
 * longer shown.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
	final Audio95483 audio;
	
	DismissClickListener(Audio95483 audio) {
		this.audio = audio;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		audio.showingTrackInfo = false;
	}
}
