/*
 * When the dialog is cancelled, clears audio.showingTrackInfo so the track info is marked as not
 * showing.
 */
package com.DraleRo.OumKalthoum;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnCancelListener {
	final Audio95483 audio;
	
	LoadCancelListener(Audio95483 audio) {
		this.audio = audio;
	}
	
	public final void onCancel(DialogInterface dialog) {
		audio.showingTrackInfo = false;
	}
}
